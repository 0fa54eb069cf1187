package com.norravio.vive.models;

import android.text.Spanned;
import android.text.SpannedString;

/**
 * One item of an RSS feed. descripcion holds the item's HTML already turned into styled text.
 */
public class Noticia {

    private String titulo;
    private String fecha;
    private String link;
    private Spanned descripcion;

    /**
     * Texts default to empty values, so a missing tag in the feed never leaves a null.
     */
    public Noticia() {
        this.titulo = "";
        this.fecha = "";
        this.link = "";
        this.descripcion = new SpannedString("");
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Spanned getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(Spanned descripcion) {
        this.descripcion = descripcion;
    }
}
