/*
 * Pairs a Descarga with an integer size; both are set once in the constructor and are only read
 * afterwards.
 */
package com.norravio.vive.models;

public class DescargaDescargado {
	
	private Descarga descarga;
	private int size;
	
	public DescargaDescargado(Descarga descarga, int size){
		this.descarga = descarga;
		this.size = size;
	}
	
	public Descarga getDescarga(){
		return descarga;
	}

	public int getSize() {
		return size;
	}

}
