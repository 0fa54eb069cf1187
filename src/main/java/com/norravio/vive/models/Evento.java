/*
 * Holds one agenda event and carries it between screens as a Parcelable. The no-argument
 * constructor sets -1 ids and empty texts, and leaves dates, hours and type at their zero values.
 * The Parcel constructor and writeToParcel must handle the twelve fields in the same order, mixing
 * ints, strings and one nested Parcelable. clone copies the fields one by one.
 */
package com.norravio.vive.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Agenda event. Hours are minutes since midnight. tipoEvento may be null.
 */
public class Evento implements Parcelable {

    private int eventoId;
    private int ubicacionId;
    private String nombreUbicacion;
    private String titulo;
    private String cuerpo;
    /**
     * The dates, like the hours, are plain ints and stay 0 until a setter or the Parcel
     * constructor fills them.
     */
    private int fechaInicial;
    private int fechaFinal;
    private int horaInicial;
    private int horaFinal;
    private String url;
    /**
     * Left unset by the no-argument constructor; writeParcelable and readParcelable both accept
     * null, so a null type survives a round trip through a Parcel.
     */
    private TipoEvento tipoEvento;
    private int sectorId;

    /**
     * Ids default to -1 and texts to an empty string, so the texts are never null.
     */
    public Evento() {
        // -1 is the unset value for both ids and for sectorId below.
        this.eventoId = -1;
        this.ubicacionId = -1;
        this.nombreUbicacion = "";
        this.titulo = "";
        this.cuerpo = "";
        this.url = "";
        this.sectorId = -1;
    }

    /**
     * Reads the fields in the same order as writeToParcel.
     */
    public Evento(Parcel in) {
        this.eventoId = in.readInt();
        this.ubicacionId = in.readInt();
        // readString gives back null when null was written, so an event rebuilt from a Parcel can
        // hold null texts even though the no-argument constructor never does.
        this.nombreUbicacion = in.readString();
        this.titulo = in.readString();
        this.cuerpo = in.readString();
        this.fechaInicial = in.readInt();
        this.fechaFinal = in.readInt();
        this.horaInicial = in.readInt();
        this.horaFinal = in.readInt();
        this.url = in.readString();
        // The class loader of TipoEvento is passed so the framework can locate its CREATOR.
        this.tipoEvento = in.readParcelable(TipoEvento.class.getClassLoader());
        this.sectorId = in.readInt();
    }

    /**
     * Copy with the same field values. The TipoEvento instance is shared.
     */
    @Override
    public Evento clone() {
        // Every field is overwritten after the default constructor, so none of its defaults
        // survive in the copy.
        Evento evento = new Evento();
        evento.eventoId = eventoId;
        evento.ubicacionId = ubicacionId;
        evento.nombreUbicacion = nombreUbicacion;
        evento.titulo = titulo;
        evento.cuerpo = cuerpo;
        evento.fechaInicial = fechaInicial;
        evento.fechaFinal = fechaFinal;
        evento.horaInicial = horaInicial;
        evento.horaFinal = horaFinal;
        evento.url = url;
        evento.tipoEvento = tipoEvento;
        evento.sectorId = sectorId;
        return evento;
    }

    public int getEventoId() {
        return eventoId;
    }

    public void setEventoId(int eventoId) {
        this.eventoId = eventoId;
    }

    public int getUbicacionId() {
        return ubicacionId;
    }

    public void setUbicacionId(int ubicacionId) {
        this.ubicacionId = ubicacionId;
    }

    public String getNombreUbicacion() {
        return nombreUbicacion;
    }

    public void setNombreUbicacion(String nombreUbicacion) {
        this.nombreUbicacion = nombreUbicacion;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getCuerpo() {
        return cuerpo;
    }

    public void setCuerpo(String cuerpo) {
        this.cuerpo = cuerpo;
    }

    public int getFechaInicial() {
        return fechaInicial;
    }

    public void setFechaInicial(int fechaInicial) {
        this.fechaInicial = fechaInicial;
    }

    public int getFechaFinal() {
        return fechaFinal;
    }

    public void setFechaFinal(int fechaFinal) {
        this.fechaFinal = fechaFinal;
    }

    public int getHoraInicial() {
        return horaInicial;
    }

    public void setHoraInicial(int horaInicial) {
        this.horaInicial = horaInicial;
    }

    public int getHoraFinal() {
        return horaFinal;
    }

    public void setHoraFinal(int horaFinal) {
        this.horaFinal = horaFinal;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public TipoEvento getTipoEvento() {
        return tipoEvento;
    }

    public void setTipoEvento(TipoEvento tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    public int getSectorId() {
        return sectorId;
    }

    public void setSectorId(int sectorId) {
        this.sectorId = sectorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeInt(eventoId);
        dest.writeInt(ubicacionId);
        dest.writeString(nombreUbicacion);
        dest.writeString(titulo);
        dest.writeString(cuerpo);
        dest.writeInt(fechaInicial);
        dest.writeInt(fechaFinal);
        dest.writeInt(horaInicial);
        dest.writeInt(horaFinal);
        dest.writeString(url);
        // flags is passed on so the nested type is written under the same flags as the event.
        dest.writeParcelable(tipoEvento, flags);
        dest.writeInt(sectorId);
    }

    /**
     * readParcelable and getParcelableExtra rebuild events through this field; the framework needs
     * it to be public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Evento> CREATOR = new Parcelable.Creator<Evento>() {
        public Evento createFromParcel(Parcel in) {
            return new Evento(in);
        }

        // Used by the framework when it reads an array of events.
        public Evento[] newArray(int size) {
            return new Evento[size];
        }
    };
}
