/*
 * EventoData subtype carrying a TipoEvento, which stays null until setTipoEvento is called.
 */
package com.norravio.vive.models;

public class EventoDataTipoEvento extends EventoData{

    private TipoEvento tipo;

    public EventoDataTipoEvento(){}

    public void setTipoEvento(TipoEvento tipo){
        this.tipo = tipo;
    }

    public TipoEvento getTipoEvento(){
        return tipo;
    }

}
