/*
 * Parcelable language entry with a numeric code, a display name and a short name, parcelled in
 * that order. Equality compares the name and the short name ignoring case and does not look at the
 * numeric code.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Idioma implements Parcelable{

    private int langCode;
    private String nombre;
    private String shortName;

    public Idioma(int langCode, String nombre, String shortName) {
        this.langCode = langCode;
        this.nombre = nombre;
        this.shortName = shortName;
    }

    /**
     * Read order matches writeToParcel: the code, then the name, then the short name.
     */
    public Idioma(Parcel in){
        this.langCode = in.readInt();
        this.nombre = in.readString();
        this.shortName = in.readString();
    }

    public int getLangCode() {
        return langCode;
    }

    public String getNombre() {
        return nombre;
    }

    public String getShortName() {
        return shortName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(langCode);
        dest.writeString(nombre);
        dest.writeString(shortName);
    }

    public static final Parcelable.Creator<Idioma> CREATOR = new Parcelable.Creator<Idioma>() {
        public Idioma createFromParcel(Parcel in) {
            return new Idioma(in);
        }

        public Idioma[] newArray(int size) {
            return new Idioma[size];
        }
    };

    /**
     * Two entries are equal when both names match case-insensitively; for example "Español"/"ES"
     * equals "español"/"es" even if their langCodes differ. Both objects' names must be non-null,
     * since toLowerCase is called on each.
     */
    public boolean equals(Object other){
        boolean resultado = false;
        if (other instanceof Idioma){
            Idioma otherIdioma = (Idioma)other;
            if (otherIdioma.getNombre().toLowerCase().equals(nombre.toLowerCase())
                    && otherIdioma.getShortName().toLowerCase().equals(shortName.toLowerCase())){
                resultado = true;
            }
        }
        return resultado;
    }

    /**
     * Display text such as "English (EN)".
     */
    public String toString(){
        return nombre+" ("+shortName+")";
    }
}
