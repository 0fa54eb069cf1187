// Stand-in for Google Play services location (com.google.android.gms.location), not the real
// library: the calls to start and stop location updates (see LocationServices.FusedLocationApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface FusedLocationProviderApi {

	PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			LocationListener listener);

	PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
