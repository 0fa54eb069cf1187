package com.calnetro.simpleKML.model;

/**
 * A shared {@code <Style id="...">}; line and polygon parts are null when absent
 */
public class Style {

    private String id;
    private LineStyle lineStyle;
    private PolyStyle polyStyle;

    public Style(String id, LineStyle lineStyle, PolyStyle polyStyle) {
        this.id = id;
        this.lineStyle = lineStyle;
        this.polyStyle = polyStyle;
    }

    public String getId() {
        return this.id;
    }

    public LineStyle getLineStyle() {
        return this.lineStyle;
    }

    public PolyStyle getPolyStyle() {
        return this.polyStyle;
    }
}
