package com.calnetro.simpleKML.model;

/**
 * A polygon boundary ({@code <outerBoundaryIs>}) wrapping a {@link LinearRing}
 */
public class Boundary {

    private LinearRing linearRing;

    public Boundary(LinearRing linearRing) {
        this.linearRing = linearRing;
    }

    public LinearRing getLinearRing() {
        return this.linearRing;
    }
}
