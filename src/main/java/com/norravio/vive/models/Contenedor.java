/*
 * Mutable pair of a Ubicacion and a distance as a double; they stay null and 0.0 until the setters
 * are called.
 */
package com.norravio.vive.models;

public class Contenedor {
	
	private Ubicacion ubi;
	private double distancia;
	
	public Contenedor(){
	}
	public Ubicacion getUbi() {
		return ubi;
	}
	public void setUbi(Ubicacion ubi) {
		this.ubi = ubi;
	}
	public double getDistancia() {
		return distancia;
	}
	public void setDistancia(double distancia) {
		this.distancia = distancia;
	}

}
