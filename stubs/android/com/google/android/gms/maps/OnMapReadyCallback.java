// Stand-in for Google Play services maps (com.google.android.gms.maps), not the real library:
// the callback that SupportMapFragment.getMapAsync calls once with the fragment's map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
