// Stand-in for Google Play services location (com.google.android.gms.location), not the real
// library: FusedLocationApi hands on the platform LocationManager's fixes (GPS and network
// providers, where present), starting with the newest last known fix if there is one.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new PlatformFusedLocation();

	private LocationServices() {
	}

	private static final String TAG = "LocationServicesStub";

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private static final class PlatformFusedLocation implements FusedLocationProviderApi {

		private final Map<LocationListener, Forwarder> forwarders = new HashMap<LocationListener, Forwarder>();

		@Override
		public synchronized void requestLocationUpdates(GoogleApiClient client,
				LocationRequest request, LocationListener listener) {
			if (!client.isConnected()) {
				throw new IllegalStateException("GoogleApiClient is not connected yet.");
			}
			stop(listener);
			LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
			if (manager == null) {
				return;
			}
			Forwarder forwarder = new Forwarder(client, manager, listener);
			forwarders.put(listener, forwarder);
			List<String> present = manager.getAllProviders();
			Location newest = null;
			try {
				for (String provider : PROVIDERS) {
					if (present == null || !present.contains(provider)) {
						continue;
					}
					// Priority is ignored here. Each GPS or network provider that is present is
					// asked for fixes at the request's fastest interval, while the real fused
					// provider picks its sources by priority and aims at the set interval.
					manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, forwarder,
							Looper.getMainLooper());
					Location last = manager.getLastKnownLocation(provider);
					if (last != null && (newest == null || last.getTime() > newest.getTime())) {
						newest = last;
					}
				}
			} catch (SecurityException e) {
				// Without location permission this stub only logs a warning, where the real
				// FusedLocationApi throws SecurityException to the caller.
				Log.w(TAG, "no location permission, no updates", e);
			}
			if (newest != null) {
				final Location first = newest;
				final Forwarder target = forwarder;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						target.onLocationChanged(first);
					}
				});
			}
		}

		@Override
		public synchronized void removeLocationUpdates(GoogleApiClient client,
				LocationListener listener) {
			stop(listener);
		}

		private synchronized void stop(LocationListener listener) {
			Forwarder forwarder = forwarders.get(listener);
			if (forwarder != null) {
				drop(forwarder);
			}
		}

		private synchronized void drop(Forwarder forwarder) {
			if (forwarders.get(forwarder.listener) == forwarder) {
				forwarders.remove(forwarder.listener);
			}
			forwarder.active = false;
			forwarder.manager.removeUpdates(forwarder);
		}

		/** Passes platform fixes on while its listener is registered and its client connected. */
		private final class Forwarder implements android.location.LocationListener {

			final GoogleApiClient client;
			final LocationManager manager;
			final LocationListener listener;
			volatile boolean active = true;

			Forwarder(GoogleApiClient client, LocationManager manager, LocationListener listener) {
				this.client = client;
				this.manager = manager;
				this.listener = listener;
			}

			@Override
			public void onLocationChanged(Location location) {
				if (!active) {
					return;
				}
				if (!client.isConnected()) {
					// A disconnected client drops its updates.
					drop(this);
					return;
				}
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}
	}
}
