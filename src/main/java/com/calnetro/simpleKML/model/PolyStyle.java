package com.calnetro.simpleKML.model;

/**
 * A {@code <PolyStyle>}
 */
public class PolyStyle {

    /** KML colour, aabbggrr hex; null when absent. */
    private String color;

    public PolyStyle(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }
}
