/*
 * Location helpers: a distance between two coordinates given as text, and checks on whether a
 * LocationManager has the GPS and network providers at all or has them enabled.
 */
package com.dalmevio.eliolib.ubicacion;

import android.location.Location;
import android.location.LocationManager;

public class UtilElioLocation {

	/**
	 * Distance in metres between two points given as decimal text; -1 when a value is not a number.
	 */
	public static float distanceBetween(String lat1, String lng1, String lat2, String lng2) {
		// Double.parseDouble throws on null or non-numeric text such as "abc", and the catch turns
		// that into -1; a real distance is never negative.
		try {
			float[] resultado = new float[1];
			Location.distanceBetween(Double.parseDouble(lat1), Double.parseDouble(lng1),
					Double.parseDouble(lat2), Double.parseDouble(lng2), resultado);
			return resultado[0];
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * getAllProviders lists providers whether or not they are enabled, so this says only that the
	 * device has GPS; isGPSProviderEnabled checks whether it is switched on.
	 */
	public static boolean hasGPSProvider(LocationManager lm) {
		return lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	public static boolean hasNetworkProvider(LocationManager lm) {
		return lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean isGPSProviderEnabled(LocationManager lm) {
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkProviderEnabled(LocationManager lm) {
		return lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

}
