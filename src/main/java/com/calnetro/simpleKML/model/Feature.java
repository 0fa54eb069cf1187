package com.calnetro.simpleKML.model;

/**
 * Base of the KML features read: {@link Document}, {@link Folder} and {@link Placemark}
 */
public abstract class Feature {
}
