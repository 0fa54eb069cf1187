/*
 * Plain holder for one offer. Only ofertaId is set at construction, and it has no setter. Every
 * other field starts at -1 for the two ids or at an empty string for the texts, so no getter
 * returns null until a setter is given null. Dates, price and promotion are kept as text; nothing
 * here parses them.
 */
package com.norravio.vive.models;

/**
 * Offer of a location. url is a path relative to the offers site, starting with "/". sectorId is
 * -1 when the offer has no sector.
 */
public class Oferta {

    /**
     * Kept as a String, unlike the int location and sector ids.
     */
    private String ofertaId;
    private int ubicacionId;
    private String nombreUbicacion;
    /**
     * Dates are plain strings; no format is checked or converted here.
     */
    private String fechaInicial;
    private String fechaFinal;
    private String titulo;
    private String cuerpo;
    /**
     * Price and promotion are free text; no number or currency is parsed.
     */
    private String precio;
    private String promocion;
    private int sectorId;
    private String url;

    /**
     * The id is the only value the caller must give; the rest is filled through the setters.
     */
    public Oferta(String ofertaId) {
        this.ofertaId = ofertaId;
        // -1 until setUbicacionId is called, matching the -1 used for sectorId.
        this.ubicacionId = -1;
        this.nombreUbicacion = "";
        this.fechaInicial = "";
        this.fechaFinal = "";
        this.titulo = "";
        this.cuerpo = "";
        this.precio = "";
        this.promocion = "";
        this.sectorId = -1;
        this.url = "";
    }

    public String getOfertaId() {
        return ofertaId;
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

    public String getFechaInicial() {
        return fechaInicial;
    }

    public void setFechaInicial(String fechaInicial) {
        this.fechaInicial = fechaInicial;
    }

    public String getFechaFinal() {
        return fechaFinal;
    }

    public void setFechaFinal(String fechaFinal) {
        this.fechaFinal = fechaFinal;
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

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getPromocion() {
        return promocion;
    }

    public void setPromocion(String promocion) {
        this.promocion = promocion;
    }

    public int getSectorId() {
        return sectorId;
    }

    public void setSectorId(int sectorId) {
        this.sectorId = sectorId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
