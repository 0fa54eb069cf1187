/*
 * Mutable holder for three route strings, the text of the selected tags and a location name. The
 * string fields start empty and the tag list starts null.
 */
package com.norravio.vive.models;

import java.util.ArrayList;

public class RutaKMLData {
	
	private String rutaTag;
	private String rutaIndex;
	private String rutaUbicaciones;
	
	private ArrayList<String> tagsSeleccionados;
	
	private String nombreUbicacion;
	
	public RutaKMLData(){
		this.rutaTag = "";
		this.rutaIndex = "";
		this.rutaUbicaciones = "";
		this.tagsSeleccionados = null;
		this.nombreUbicacion = "";
	}
	
	public void setRutaTag(String rutaTag){
		this.rutaTag = rutaTag;
	}
	
	public String getRutaTag(){
		return this.rutaTag;
	}
	
	public void setRutaIndex(String rutaIndex){
		this.rutaIndex = rutaIndex;
	}
	
	public String getRutaIndex(){
		return this.rutaIndex;
	}
	
	public void setRutaUbicaciones(String rutaUbicaciones){
		this.rutaUbicaciones = rutaUbicaciones;
	}
	
	public String getRutaUbicaciones(){
		return this.rutaUbicaciones;
	}
	
	/**
	 * Flattens every Caracteristica's tag list into the text of the tags marked as selected,
	 * keeping iteration order. Null input returns early and leaves any earlier list in place;
	 * otherwise a new list replaces it. Example: two characteristics with tags [a selected, b] and
	 * [c selected] give ["a", "c"].
	 */
	public void setTagsSeleccionados(ArrayList<Caracteristica> caracteristicas){
		if (caracteristicas == null){
			return;
		}
		this.tagsSeleccionados = new ArrayList<String>();
		for (Caracteristica c : caracteristicas){
			ArrayList<Tag> tags = c.getTags();
			// Each characteristic's tag list must be non-null here, or the loop throws.
			for (Tag t : tags){
				if (t.isSeleccionado()){
					this.tagsSeleccionados.add(t.getTag());
				}
			}
		}
	}
	
	/**
	 * Null until setTagsSeleccionados runs with a non-null argument.
	 */
	public ArrayList<String> getTagsSeleccionados(){
		return this.tagsSeleccionados;
	}
	
	public void setNombreUbicacion(String nombreUbicacion){
		this.nombreUbicacion = nombreUbicacion;
	}
	
	public String getNombreUbicacion(){
		return this.nombreUbicacion;
	}

}
