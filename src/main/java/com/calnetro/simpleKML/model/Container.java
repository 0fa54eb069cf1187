package com.calnetro.simpleKML.model;

import java.util.List;

/**
 * A feature holding other features, in document order
 */
public abstract class Container extends Feature {

    /** Child features; never null, empty when there are none. */
    private List<Feature> featureList;

    protected Container(List<Feature> featureList) {
        this.featureList = featureList;
    }

    public List<Feature> getFeatureList() {
        return this.featureList;
    }
}
