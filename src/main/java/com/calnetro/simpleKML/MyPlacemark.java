/*
 * Carries one placemark between parsing and drawing: its name, its resolved Style, its
 * coordinates, and the ruta flag, which is true for a line and false for a polygon.
 */
package com.calnetro.simpleKML;

import com.calnetro.simpleKML.model.Coordinate;
import com.calnetro.simpleKML.model.Style;

import java.util.ArrayList;

public class MyPlacemark {
	private String nombre;
	/**
	 * May be null when a StyleMap points to an id with no Style.
	 */
	private Style estilo;
	private ArrayList<Coordinate> puntos;
	private Boolean ruta;

	public MyPlacemark(String nombre, Style estilo, ArrayList<Coordinate> puntos, Boolean ruta) {
		super();
		this.nombre = nombre;
		this.estilo = estilo;
		this.puntos = puntos;
		this.ruta = ruta;
	}

	public Boolean getRuta() {
		return ruta;
	}

	public void setRuta(Boolean ruta) {
		this.ruta = ruta;
	}

	public ArrayList<Coordinate> getPuntos() {
		return puntos;
	}

	public void setPuntos(ArrayList<Coordinate> puntos) {
		this.puntos = puntos;
	}

	public Style getEstilo() {
		return estilo;
	}

	public void setEstilo(Style estilo) {
		this.estilo = estilo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

}
