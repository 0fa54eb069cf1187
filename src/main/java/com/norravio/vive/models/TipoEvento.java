/*
 * Holds an event type record (numeric id, name, color and icon id) and lets Android pass it
 * between components through a Parcel. writeToParcel writes the four fields in a fixed order. The
 * Parcel constructor, reached through CREATOR, reads them back in that same order, so the two must
 * change together.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TipoEvento implements Parcelable
{
    private int agendaTipoId;
    private String nombre;
    private int color;
    private int tagIconId;

    /**
     * Starts with -1 in each numeric field and an empty name until the setters fill them in.
     */
    public TipoEvento()
    {
        this.agendaTipoId = -1;
        this.nombre = "";
        this.color = -1;
        this.tagIconId = -1;
    }

    /**
     * Reads int, string, int, int, the order writeToParcel writes them; any mismatch shifts every
     * later field.
     */
    public TipoEvento(Parcel in)
    {
        this.agendaTipoId = in.readInt();
        this.nombre = in.readString();
        this.color = in.readInt();
        this.tagIconId = in.readInt();
    }

    public int getAgendaTipoId()
    {
        return agendaTipoId;
    }

    public void setAgendaTipoId(int agendaTipoId)
    {
        this.agendaTipoId = agendaTipoId;
    }

    public String getNombre()
    {
        return nombre;
    }

    public void setNombre(String nombre)
    {
        this.nombre = nombre;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public int getTagIconId()
    {
        return tagIconId;
    }

    public void setTagIconId(int tagIconId)
    {
        this.tagIconId = tagIconId;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(this.agendaTipoId);
        parcel.writeString(this.nombre);
        parcel.writeInt(this.color);
        parcel.writeInt(this.tagIconId);
    }

    public static final Creator<TipoEvento> CREATOR = new Creator<TipoEvento>()
    {
        public TipoEvento createFromParcel(Parcel in)
        {
            return new TipoEvento(in);
        }

        public TipoEvento[] newArray(int size)
        {
            return new TipoEvento[size];
        }

    };
}
