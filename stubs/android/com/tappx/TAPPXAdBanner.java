// Stand-in for the Tappx banner SDK (com.tappx), not the real library: puts an empty
// PublisherAdView, which never has an ad, first in the given LinearLayout; the lifecycle calls
// pass through and accept null.
package com.tappx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public final class TAPPXAdBanner {

	private TAPPXAdBanner() {
	}

	public static PublisherAdView ConfigureAndShowInLinearLayoutAtFirst(Activity activity, int linearLayoutId,
			PublisherAdView adView, String adUnitId) {
		PublisherAdView banner = adView != null ? adView : new PublisherAdView(activity);
		View found = activity.findViewById(linearLayoutId);
		if (found instanceof LinearLayout) {
			LinearLayout layout = (LinearLayout) found;
			ViewParent parent = banner.getParent();
			if (parent != layout || layout.indexOfChild(banner) != 0) {
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(banner);
				}
				layout.addView(banner, 0, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
		return banner;
	}

	public static void Resume(PublisherAdView adView) {
		if (adView != null) {
			adView.resume();
		}
	}

	public static void Pause(PublisherAdView adView) {
		if (adView != null) {
			adView.pause();
		}
	}

	public static void Destroy(PublisherAdView adView) {
		if (adView != null) {
			adView.destroy();
		}
	}
}
