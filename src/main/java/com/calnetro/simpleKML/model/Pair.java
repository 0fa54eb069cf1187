package com.calnetro.simpleKML.model;

/**
 * A StyleMap {@code <Pair>}; only its style reference is read
 */
public class Pair {

    /** Reference to a Style, "#id"; null when absent. */
    private String styleUrl;

    public Pair(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    public String getStyleUrl() {
        return this.styleUrl;
    }
}
