package com.calnetro.simpleKML.model;

/**
 * Base of the geometries a {@link Placemark} holds
 */
public abstract class Geometry {
}
