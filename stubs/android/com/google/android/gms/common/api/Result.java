// Stand-in for Google Play services base (com.google.android.gms.common.api), not the real
// library: the outcome of a call made through a GoogleApiClient.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
