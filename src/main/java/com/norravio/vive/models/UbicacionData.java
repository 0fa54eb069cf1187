/*
 * Groups a place id with its Ubicacion, Sectores and Android Location.
 */
package com.norravio.vive.models;

import android.location.Location;

public class UbicacionData
{
    public int ubicacionId;
    public Ubicacion ubicacion;
    public Sectores sector;
    public Location location;
}
