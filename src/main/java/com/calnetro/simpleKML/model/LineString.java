/*
 * Holds a line string's coordinates as read by Serializer; they are null when the element had no
 * coordinates child.
 */
package com.calnetro.simpleKML.model;

/**
 * A {@code <LineString>}
 */
public class LineString extends Geometry {

    private Coordinates coordinates;

    public LineString(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public Coordinates getCoordinates() {
        return this.coordinates;
    }
}
