// Stand-in for Google Play services maps (com.google.android.gms.maps), not the real library:
// a camera move as made by CameraUpdateFactory; GoogleMap reads it to keep its camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	final LatLng target;
	/** NaN when the update leaves the zoom as it is. */
	final float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
