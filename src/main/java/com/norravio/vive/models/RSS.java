/*
 * Read-only holder for one feed row that travels between screens as a Parcelable. The fields are
 * set only by the two constructors and no setter exists. The Parcel constructor reads the six
 * fields in the same order writeToParcel writes them, ints and strings interleaved, so a change on
 * one side must be made on the other or every later field shifts.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Row of the rss table: a feed shown in a sector.
 */
public class RSS implements Parcelable {

    private int id;
    private int sectorId;
    private String url;
    private int orden;
    private String name;
    private int iconId;

    public RSS(int id, int sectorId, String url, int orden, String name, int iconId) {
        this.id = id;
        this.sectorId = sectorId;
        this.url = url;
        this.orden = orden;
        this.name = name;
        this.iconId = iconId;
    }

    /**
     * Reads the fields in the same order as writeToParcel.
     */
    public RSS(Parcel in) {
        // Any field added to writeToParcel needs a read here at the same position.
        this.id = in.readInt();
        this.sectorId = in.readInt();
        this.url = in.readString();
        this.orden = in.readInt();
        this.name = in.readString();
        this.iconId = in.readInt();
    }

    public int getId() {
        return id;
    }

    public int getSectorId() {
        return sectorId;
    }

    public String getUrl() {
        return url;
    }

    public int getOrden() {
        return orden;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(sectorId);
        dest.writeString(url);
        dest.writeInt(orden);
        dest.writeString(name);
        dest.writeInt(iconId);
    }

    /**
     * getParcelableExtra and Parcel.readTypedList rebuild RSS objects through this field; the
     * framework needs it public, static and named CREATOR.
     */
    public static final Parcelable.Creator<RSS> CREATOR = new Parcelable.Creator<RSS>() {
        public RSS createFromParcel(Parcel in) {
            return new RSS(in);
        }

        // Called by the framework when it reads an array of feeds.
        public RSS[] newArray(int size) {
            return new RSS[size];
        }
    };
}
