/*
 * Holds a ring's coordinates as read by Serializer; they are null when the LinearRing had no
 * coordinates child.
 */
package com.calnetro.simpleKML.model;

/**
 * A closed {@code <LinearRing>}
 */
public class LinearRing {

    private Coordinates coordinates;

    public LinearRing(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public Coordinates getCoordinates() {
        return this.coordinates;
    }
}
