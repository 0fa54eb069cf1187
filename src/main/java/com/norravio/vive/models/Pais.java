/*
 * Parcelable country with an id, a name and a list of Area children that is written after the two
 * scalars. Equality depends on the name alone.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Pais implements Parcelable {
	
	private int id;
	private String nombre;
	private ArrayList<Area> areas;
	
	public Pais(int id, String nombre){
		this.id = id;
		this.nombre = nombre;
		// Starts with an empty list so callers can add areas directly.
		areas = new ArrayList<Area>();
	}
	
	public Pais(Parcel p){
		id = p.readInt();
		nombre = p.readString();
		areas = new ArrayList<Area>();
		// Area.CREATOR rebuilds each child; this read must stay after id and name to mirror
		// writeToParcel.
		p.readTypedList(areas, Area.CREATOR);
	}
	
	public int getId(){
		return id;
	}
	
	public String getNombre(){
		return nombre;
	}
	
	public ArrayList<Area> getAreas() {
		return areas;
	}
	
	public void setAreas(ArrayList<Area> areas) {
		this.areas = areas;
	}
	
	public boolean equals(Object other){
		boolean resultado = false;
		if (other instanceof Pais){
			Pais paisOther = (Pais)other;
			// The name match is case-sensitive and ids are not compared, so two entries with
			// different ids but the same name are equal. getNombre is called on the other object,
			// so its name must not be null.
			if (paisOther.getNombre().equals(this.nombre)){
				resultado = true;
			}
		}
		return resultado;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(nombre);
		dest.writeTypedList(areas);
	}

	public static final Parcelable.Creator<Pais> CREATOR = new Parcelable.Creator<Pais>() {
		public Pais createFromParcel(Parcel in) {
			return new Pais(in);
		}

		public Pais[] newArray(int size) {
			return new Pais[size];
		}
	};

	@Override
	public String toString(){
		// For example, the name "Chile" with id 3 gives "Chile - 3".
		return nombre+" - "+id;
	}
	
}
