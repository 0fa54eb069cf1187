// Stand-in for Google Mobile Ads (com.google.android.gms.ads, pre-v20 API), not the real
// library: the banner callbacks; both do nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
