// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick, pre-v20 API), not the
// real library: an empty ad request for PublisherAdView.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	private PublisherAdRequest() {
	}

	public static final class Builder {

		public Builder() {
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
