// Stand-in for Google Play services base (com.google.android.gms.common.api), not the real
// library: the result of a call made through a GoogleApiClient. The app never reads it, so it
// offers nothing; the stand-in calls are done by the time they return.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
}
