/*
 * Parcelable record for a sector: id, name, color, three image references, a menu id, static
 * content, a path and a parent sector id. It is built either from all ten values or from a Parcel.
 * writeToParcel emits the fields in an order that differs from the declaration order, and the
 * Parcel constructor repeats that order exactly. Most fields are protected so subclasses can read
 * them directly, while sectorIdPadre is private and reachable only through its accessors.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Sectores implements Parcelable {
	protected int sectorID;
	protected String nombreSector;
	protected int color;
	protected String imagenMenu;
	protected String imagenPin;
	protected String imagenIcono;
	protected int idmenu;
	protected String contenidoEstatico;
	protected String path;
	private int sectorIdPadre;
	
	/**
	 * Takes every field at once; there is no partial constructor.
	 */
	public Sectores(int id, String nombre, int color, String imMenu,
			String imPin, String imIcon, int idmenu, String contenidoEstatico, String path, int sectorIdPadre){
		this.sectorID = id;
		this.nombreSector = nombre;
		this.color = color;
		this.imagenMenu = imMenu;
		this.imagenPin = imPin;
		this.imagenIcono = imIcon;
		this.idmenu = idmenu;
		this.contenidoEstatico = contenidoEstatico;
		this.path = path;
		this.sectorIdPadre = sectorIdPadre;
	}
	
	/**
	 * Order: id, name, three images, static content, color, menu id, path, parent id. It must stay
	 * identical to writeToParcel, because Parcel reads are positional; swapping two string reads
	 * would silently exchange their values.
	 */
	public Sectores(Parcel p){
		this.sectorID = p.readInt();
		this.nombreSector = p.readString();
		this.imagenMenu = p.readString();
		this.imagenPin = p.readString();
		this.imagenIcono = p.readString();
		this.contenidoEstatico = p.readString();
		this.color = p.readInt();
		this.idmenu = p.readInt();
		this.path = p.readString();
		this.sectorIdPadre = p.readInt();
	}
	
	public String getContenidoEstatico(){
		return contenidoEstatico;
	}
	
	public void setContenidoEstatico(String contenidoEstatico){
		this.contenidoEstatico = contenidoEstatico;
	}
	
	public int getIdmenu() {
		return idmenu;
	}
	public void setIdmenu(int idmenu) {
		this.idmenu = idmenu;
	}
	
	public String getImagenIcono() {
		return imagenIcono;
	}
	public void setImagenIcono(String imIcon) {
		this.imagenIcono = imIcon;
	}
	public int getSectorID() {
		return sectorID;
	}
	public void setSectorID(int sectorID) {
		this.sectorID = sectorID;
	}
	public String getNombreSector() {
		return nombreSector;
	}
	public void setNombreSector(String nombreSector) {
		this.nombreSector = nombreSector;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public String getImagenMenu() {
		return imagenMenu;
	}
	public void setImagenMenu(String imagenMenu) {
		this.imagenMenu = imagenMenu;
	}
	public String getImagenPin() {
		return imagenPin;
	}
	public void setImagenPin(String imagenPin) {
		this.imagenPin = imagenPin;
	}
	
	/**
	 * path has a getter but no setter, so it is fixed after construction.
	 */
	public String getPath() {
		return path;
	}

	public void setSectorIdPadre(int sectorIdPadre) {
		this.sectorIdPadre = sectorIdPadre;
	}
	
	public int getSectorIdPadre(){
		return this.sectorIdPadre;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order mirrors the Parcel constructor; a new field must be added at the same
		// position on both sides.
		dest.writeInt(sectorID);
		dest.writeString(nombreSector);
		dest.writeString(imagenMenu);
		dest.writeString(imagenPin);
		dest.writeString(imagenIcono);
		dest.writeString(contenidoEstatico);
		dest.writeInt(color);
		dest.writeInt(idmenu);
		dest.writeString(path);
		dest.writeInt(sectorIdPadre);
	}
	
	public static final Parcelable.Creator<Sectores> CREATOR = new Parcelable.Creator<Sectores>(){
	       public Sectores createFromParcel(Parcel in){
	    	   return new Sectores(in);
	       }

	       public Sectores[] newArray(int size){
	         return new Sectores[size];
	       }
	};
}
