package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Area of a country. nombreNormalizado is the name of the area's data folder. Equality uses the id
 * only, so an area read from the preferences (no languages) equals the downloaded one.
 */
public class Area implements Parcelable {

    private int id;
    private String nombre;
    private String nombreNormalizado;
    private ArrayList<Idioma> idiomas;

    public Area(int id, String nombre, String nombreNormalizado) {
        this.id = id;
        this.nombre = nombre;
        this.nombreNormalizado = nombreNormalizado;
        this.idiomas = new ArrayList<Idioma>();
    }

    /**
     * Reads id, nombre, nombreNormalizado, then idiomas, as writeToParcel writes them.
     */
    public Area(Parcel in) {
        this.id = in.readInt();
        this.nombre = in.readString();
        this.nombreNormalizado = in.readString();
        this.idiomas = new ArrayList<Idioma>();
        in.readTypedList(idiomas, Idioma.CREATOR);
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getNombreNormalizado() {
        return nombreNormalizado;
    }

    public ArrayList<Idioma> getIdiomas() {
        return idiomas;
    }

    public void setIdiomas(ArrayList<Idioma> idiomas) {
        this.idiomas = idiomas;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Area) {
            return ((Area) other).getId() == id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nombre);
        dest.writeString(nombreNormalizado);
        dest.writeTypedList(idiomas);
    }

    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
