// Stand-in for Google Play services maps (com.google.android.gms.maps.model), not the real
// library: a polygon on the stand-in GoogleMap; it keeps what its options said.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

	private final List<LatLng> points;
	private final float strokeWidth;
	private final int strokeColor;
	private final int fillColor;

	/** Made by GoogleMap.addPolygon. */
	public Polygon(PolygonOptions options) {
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.strokeWidth = options.getStrokeWidth();
		this.strokeColor = options.getStrokeColor();
		this.fillColor = options.getFillColor();
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
	}
}
