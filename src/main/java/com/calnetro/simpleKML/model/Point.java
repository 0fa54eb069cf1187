package com.calnetro.simpleKML.model;

/**
 * A {@code <Point>}. Points are not drawn, so only its place in the geometry list is kept.
 */
public class Point extends Geometry {
}
