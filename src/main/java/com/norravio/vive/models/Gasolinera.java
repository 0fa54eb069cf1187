/*
 * Parcelable record for a station with a name, coordinates as strings, a distance, a price, a
 * drawable resource id and opening hours. The no-argument constructor fills placeholders and the
 * setters fill the rest. writeToParcel and the Parcel constructor move the seven fields in one
 * fixed order. The name getter appends the hours when they are present.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Gasolinera implements Parcelable{
	
	private String nombre;
	private String gpsLat;
	private String gpsLon;
	private float distancia;
	private String precio;
	private int drawable;
	private String horario;

    public Gasolinera(){
        nombre = "";
        gpsLat = "";
        gpsLon = "";
        // -1 marks distance and icon as not yet set; precio is left null here.
        distancia = -1;
        drawable = -1;
        horario = "";
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing only one side misaligns
     * every later field.
     */
    public Gasolinera(Parcel parcel){
        this.nombre = parcel.readString();
        this.gpsLat = parcel.readString();
        this.gpsLon = parcel.readString();
        this.distancia = parcel.readFloat();
        this.precio = parcel.readString();
        this.drawable = parcel.readInt();
        this.horario = parcel.readString();
    }

	public String getNombre() {
        // horario is dereferenced here, so it must not be null; the no-argument constructor sets
        // it to an empty string. Example: nombre "A" with horario "9-21" yields "A - 9-21", while
        // an empty horario yields just "A".
        if (horario.length()>0){
		    return nombre+" - "+horario;
        }
        return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getGpsLat() {
		return gpsLat;
	}
	public void setGpsLat(String gpsLat) {
		this.gpsLat = gpsLat;
	}
	public String getGpsLon() {
		return gpsLon;
	}
	public void setGpsLon(String gpsLon) {
		this.gpsLon = gpsLon;
	}
	public float getDistancia() {
		return distancia;
	}
	public void setDistancia(float distancia) {
		this.distancia = distancia;
	}
	public String getPrecio() {
		return precio;
	}
	public void setPrecio(String precio) {
		this.precio = precio;
	}

    /**
     * Returns the drawable resource id, or -1 if setIcon was never called after the no-argument
     * constructor.
     */
    public int getIcon() {
        return drawable;
    }

    public void setIcon(int resource) {
        this.drawable = resource;
    }

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nombre);
        dest.writeString(gpsLat);
        dest.writeString(gpsLon);
        dest.writeFloat(distancia);
        dest.writeString(precio);
        dest.writeInt(drawable);
        dest.writeString(horario);
    }

    public static Parcelable.Creator<Gasolinera> CREATOR = new Parcelable.Creator<Gasolinera>() {

        @Override
        public Gasolinera createFromParcel(Parcel source) {
            return new Gasolinera(source);
        }

        @Override
        public Gasolinera[] newArray(int size) {
            return new Gasolinera[size];
        }
    };
}
