// Stand-in for Google Mobile Ads (com.google.android.gms.ads, pre-v20 API), not the real
// library: an ad request; it only keeps the test device ids it was given.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	private final List<String> testDevices;

	private AdRequest(Builder builder) {
		this.testDevices = Collections.unmodifiableList(new ArrayList<String>(builder.testDevices));
	}

	public static final class Builder {

		private final List<String> testDevices = new ArrayList<String>();

		public Builder() {
		}

		public Builder addTestDevice(String deviceId) {
			testDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
