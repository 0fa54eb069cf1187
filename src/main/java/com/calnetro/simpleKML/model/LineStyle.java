package com.calnetro.simpleKML.model;

/**
 * A {@code <LineStyle>}
 */
public class LineStyle {

    /** KML colour, aabbggrr hex; null when absent. */
    private String color;
    /** Width in pixels; null when absent. */
    private Float width;

    public LineStyle(String color, Float width) {
        this.color = color;
        this.width = width;
    }

    public String getColor() {
        return this.color;
    }

    public Float getWidth() {
        return this.width;
    }
}
