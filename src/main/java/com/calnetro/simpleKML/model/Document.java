package com.calnetro.simpleKML.model;

import java.util.List;

/**
 * A {@code <Document>}: child features plus the shared styles it declares
 */
public class Document extends Container {

    private List<Style> styles;
    private List<StyleMap> styleMaps;

    public Document(List<Feature> featureList, List<Style> styles, List<StyleMap> styleMaps) {
        super(featureList);
        this.styles = styles;
        this.styleMaps = styleMaps;
    }

    public List<Style> getStyles() {
        return this.styles;
    }

    public List<StyleMap> getStyleMaps() {
        return this.styleMaps;
    }
}
