package com.calnetro.simpleKML.model;

/**
 * A {@code <Polygon>}; only its outer boundary is read
 */
public class Polygon extends Geometry {

    private Boundary outerBoundaryIs;

    public Polygon(Boundary outerBoundaryIs) {
        this.outerBoundaryIs = outerBoundaryIs;
    }

    public Boundary getOuterBoundaryIs() {
        return this.outerBoundaryIs;
    }
}
