// Stand-in for Google Mobile Ads (com.google.android.gms.ads.doubleclick, pre-v20 API), not the
// real library: an empty banner view that never has an ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

public final class PublisherAdView extends FrameLayout {

	public PublisherAdView(Context context) {
		super(context);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
