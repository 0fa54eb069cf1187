/*
 * EventoData subtype carrying a location id as an int, which stays 0 until setUbicacionId is
 * called.
 */
package com.norravio.vive.models;

public class EventoDataUbicacion  extends EventoData{

    private int ubicacionId;

    public EventoDataUbicacion(){}

    public void setUbicacionId(int ubicacionId){
        this.ubicacionId = ubicacionId;
    }

    public int getUbicacionId(){
        return ubicacionId;
    }

}
