package com.calnetro.simpleKML.model;

/**
 * One KML coordinate tuple: longitude, latitude and optional altitude
 */
public class Coordinate {

    private double longitude;
    private double latitude;
    private Double altitude;

    public Coordinate(double longitude, double latitude, Double altitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.altitude = altitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    /** The tuple as KML writes it, "lon,lat[,alt]", followed by a space to separate tuples. */
    @Override
    public String toString() {
        String str = this.longitude + "," + this.latitude;
        if (this.altitude != null)
            str += "," + this.altitude;
        return str + " ";
    }
}
