// Stand-in for Google Play services location (com.google.android.gms.location), not the real
// library: the calls to start and stop location updates (see LocationServices.FusedLocationApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

	void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			LocationListener listener);

	void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
