package com.norravio.vive.ads;

/**
 * One own ad as downloaded by DescargaAnuncios. tipoId says which banner slot it belongs to.
 */
public class Anuncio {

    private int id;
    private int tipoId;
    private String image;
    private String nombre;
    private String url;
    // Seconds the ad stays on screen
    private String time;

    public Anuncio() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTipoId() {
        return tipoId;
    }

    public void setTipoId(int tipoId) {
        this.tipoId = tipoId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
