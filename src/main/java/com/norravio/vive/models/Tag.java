/*
 * Parcelable tag belonging to a characteristic, with an attribute id, text, an order, a
 * characteristic id, an icon id and a mutable selection flag. The flag is parcelled as the int 1
 * or 0 and restored by the Parcel constructor. Equality does not look at the flag.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable{
	
	private int atributoId;
	private String tag;
	private int orden;
	private int caracteristicaId;
	private int tagIconId;
	
	private boolean seleccionado;
	
	public Tag(int atributoId, String tag, int order, int caracteristicaId, int tagIconId){
		this.atributoId = atributoId;
		this.tag = tag;
		this.orden = order;
		this.caracteristicaId = caracteristicaId;
		this.tagIconId = tagIconId;
		
		// Every new tag starts unselected; only setSeleccionad changes that.
		seleccionado = false;
	}
	
	/**
	 * This short form leaves orden and tagIconId at 0, which matters for equals because both are
	 * compared.
	 */
	public Tag(int atributoId, String tag, int caracteristicaId){
		this.atributoId = atributoId;
		this.tag = tag;
		this.caracteristicaId = caracteristicaId;
		seleccionado = false;
	}
	
	public Tag(Parcel p){
		atributoId = p.readInt();
		tag = p.readString();
		orden = p.readInt();
		caracteristicaId = p.readInt();
		tagIconId = p.readInt();
		// Any nonzero int restores true, and zero restores false.
		int value = p.readInt();
		if (value == 0){
			seleccionado = false;
		}
		else{
			seleccionado = true;
		}
	}
	
	public int getAtributoId(){
		return atributoId;
	}
	
	public String getTag(){
		return tag;
	}
	
	public int getOrden(){
		return orden;
	}
	
	public int getCaracteristicaId(){
		return caracteristicaId;
	}
	
	public int getTagIconId(){
		return tagIconId;
	}
	
	public void setSeleccionad(boolean seleccionado){
		this.seleccionado  = seleccionado;
	}
	
	public boolean isSeleccionado(){
		return this.seleccionado;
	}
	
	/**
	 * Equal when all five descriptive fields match, with the text compared case-sensitively. The
	 * selection flag is ignored, so a selected copy and an unselected copy are equal. The other
	 * tag's text must be non-null.
	 */
	public boolean equals(Object other){
		boolean result = false;
		if (other instanceof Tag){
			Tag otherTag = (Tag)other;
			if (otherTag.getAtributoId() == this.atributoId &&
				otherTag.getTag().equals(tag) &&
				otherTag.getOrden() == this.orden &&
				otherTag.getCaracteristicaId() == this.caracteristicaId &&
				otherTag.getTagIconId() == this.tagIconId){
				
				result = true;
			}
		}
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(atributoId);
		dest.writeString(tag);
		dest.writeInt(orden);
		dest.writeInt(caracteristicaId);
		dest.writeInt(tagIconId);
		// The flag is encoded as 1 for true and 0 for false, matching the last read in the Parcel
		// constructor.
		if (this.seleccionado){
			dest.writeInt(1);
		}
		else{
			dest.writeInt(0);
		}
	}
	
	public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>(){
	       public Tag createFromParcel(Parcel in){
	    	   return new Tag(in);
	       }

	       public Tag[] newArray(int size){
	         return new Tag[size];
	       }
	};
}
