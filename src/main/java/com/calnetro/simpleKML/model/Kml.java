package com.calnetro.simpleKML.model;

/**
 * The root {@code <kml>} element
 */
public class Kml {

    /** The top feature: a Document, a Folder or a Placemark (null when there is none). */
    private Feature feature;

    public Kml(Feature feature) {
        this.feature = feature;
    }

    public Feature getFeature() {
        return this.feature;
    }
}
