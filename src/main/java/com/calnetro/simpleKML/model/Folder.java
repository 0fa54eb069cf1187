package com.calnetro.simpleKML.model;

import java.util.List;

/**
 * A {@code <Folder>} of features
 */
public class Folder extends Container {

    public Folder(List<Feature> featureList) {
        super(featureList);
    }
}
