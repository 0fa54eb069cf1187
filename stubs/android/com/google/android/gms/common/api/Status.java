// Stand-in for Google Play services base (com.google.android.gms.common.api), not the real
// library: a status code; the stand-ins only report success (0).
package com.google.android.gms.common.api;

public final class Status implements Result {

	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}
}
