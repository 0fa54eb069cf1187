/*
 * Mutable record describing one downloadable file: its id, area, file reference, size, dates,
 * display name, offset and language, plus a downloaded flag. The constructors split the file
 * reference into a file name and a path once, through Util helpers, at creation. Size, dates and
 * offset are kept as strings exactly as supplied.
 */
package com.norravio.vive.models;

import com.norravio.vive.util.Util;

public class Descarga {

    private String idDescarga;
    private int areaId;
    private String file;
    private String size;
    private String date;
    private String dateHuman;
    private String nombrePantalla;
    private String offset;

    private String fileName;
    private String path;
    private boolean descargado;

    private String idioma;

    /**
     * Shorter form that delegates to the full constructor with an empty language string.
     */
    public Descarga(String id, int areaId, String file, String size, String date, String dateHuman,
                    String nombrePantalla, String offset){
        this(id, areaId, file, size, date, dateHuman, nombrePantalla, offset, "");
    }

    public Descarga(String id, int areaId, String file, String size, String date, String dateHuman,
                    String nombrePantalla, String offset, String idioma){
        this.idDescarga = id;
        this.areaId = areaId;
        this.file = file;
        // fileName and path are derived only here; setFile does not recompute them, so getFileName
        // and getPath keep the values from construction even after the file changes.
        this.fileName = Util.obtenerNombre(file);
        this.path = Util.obtenerPath(file);
        this.size = size;
        this.date = date;
        this.dateHuman = dateHuman;
        this.nombrePantalla = nombrePantalla;
        this.offset = offset;
        // Every new instance starts as not downloaded; setDescargado is the only way to change
        // that.
        this.descargado = false;
        this.idioma = idioma;
    }

    public String getIdDescarga() {
        return idDescarga;
    }

    public void setIdDescarga(String idDescarga) {
        this.idDescarga = idDescarga;
    }
    
    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateHuman() {
        return dateHuman;
    }

    public void setDateHuman(String dateHuman) {
        this.dateHuman = dateHuman;
    }

    public String getNombrePantalla() {
        return nombrePantalla;
    }

    public void setNombrePantalla(String nombrePantalla) {
        this.nombrePantalla = nombrePantalla;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public boolean isDescargado() {
        return descargado;
    }

    public void setDescargado(boolean descargado) {
        this.descargado = descargado;
    }

    public String getFileName(){
        return fileName;
    }

    public String getPath(){
        return path;
    }

    public String getIdioma() {
        return idioma;
    }

    /**
     * Debug text; it leaves out date, offset, fileName, path and the downloaded flag.
     */
    public String toString(){
        return "Area: "+areaId+" File: "+file+" Size: "+size+" DateHuman: "+dateHuman+" NombrePantalla: "+nombrePantalla+" ID: "+idDescarga+" Idioma: "+idioma;
    }
}
