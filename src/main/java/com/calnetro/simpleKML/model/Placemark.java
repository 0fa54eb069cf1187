package com.calnetro.simpleKML.model;

import java.util.List;

/**
 * A {@code <Placemark>}: name, style reference and geometries
 */
public class Placemark extends Feature {

    private String name;
    /** Reference to a Style or StyleMap, "#id". */
    private String styleUrl;
    /** Geometries in document order; never null. */
    private List<Geometry> geometryList;

    public Placemark(String name, String styleUrl, List<Geometry> geometryList) {
        this.name = name;
        this.styleUrl = styleUrl;
        this.geometryList = geometryList;
    }

    public String getName() {
        return this.name;
    }

    public String getStyleUrl() {
        return this.styleUrl;
    }

    public List<Geometry> getGeometryList() {
        return this.geometryList;
    }
}
