// Stand-in for Google Play services location (com.google.android.gms.location), not the real
// library: receives the fixes that FusedLocationApi hands on.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
