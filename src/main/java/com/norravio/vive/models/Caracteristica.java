/*
 * Parcelable value object holding an identifier, a name, a sector id, an ordering value and an
 * integer flag, plus a list of Tag children. It moves between Android components by writing the
 * five scalars and then the tag list into a Parcel. The Parcel constructor reads them back in
 * exactly that order.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Caracteristica implements Parcelable{
	
	private int caracteristicaid;
	private String nombre;
	private int sectorid;
	private int orden;
	private int hacerand;
	
	private ArrayList<Tag> tags;
	
	public Caracteristica(int id, String nombre,int idsector, int orden, int hacerand){
		this.caracteristicaid = id;
		this.nombre = nombre;
		this.sectorid = idsector;
		this.orden = orden;
		this.hacerand = hacerand;
		// Starts with an empty, non-null tag list so callers can iterate or add without a null
		// check; setTags can replace it later.
		tags = new ArrayList<Tag>();
	}
	
	public Caracteristica(Parcel p){
		caracteristicaid = p.readInt();
		nombre = p.readString();
		sectorid = p.readInt();
		orden = p.readInt();
		hacerand = p.readInt();
		tags = new ArrayList<Tag>();
		// readTypedList fills the fresh list using Tag.CREATOR; this read must stay last, matching
		// writeToParcel, or every value after a reordered one shifts.
		p.readTypedList(tags, Tag.CREATOR);
	}
	
	public int getHacerAnd(){
		return hacerand;
	}
	
	public int getCaracteristicaId(){
		return caracteristicaid;
	}
	
	public String getNombre(){
		return nombre;
	}
	
	public int getSectorId(){
		return sectorid;
	}
	
	public int getOrden(){
		return orden;
	}
	
	public void setTags(ArrayList<Tag> tags){
		// Stores the caller's list reference itself, so later changes to that list show up here;
		// passing null makes getTags return null.
		this.tags = tags;
	}
	
	public ArrayList<Tag> getTags(){
		return tags;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(caracteristicaid);
		dest.writeString(nombre);
		dest.writeInt(sectorid);
		dest.writeInt(orden);
		dest.writeInt(hacerand);
		// Written after the scalars, matching the final read in the Parcel constructor.
		dest.writeTypedList(tags);
	}
	
	public static final Parcelable.Creator<Caracteristica> CREATOR = new Parcelable.Creator<Caracteristica>(){
	       public Caracteristica createFromParcel(Parcel in){
	    	   return new Caracteristica(in);
	       }

	       public Caracteristica[] newArray(int size){
	         return new Caracteristica[size];
	       }
	};
}
