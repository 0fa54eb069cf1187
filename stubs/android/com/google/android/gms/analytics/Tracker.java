// Stand-in for Google Analytics for Android (com.google.android.gms.analytics), not the real
// library: keeps the last screen name and records each sent hit in memory; nothing leaves the
// device.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();
	private String screenName;
	private boolean advertisingIdCollection;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/** Records a copy of the hit, with the current screen name under "&cd" if it has none. */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>();
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		if (params != null) {
			hit.putAll(params);
		}
		sentHits.add(hit);
	}

	// Read-back helpers for runs and tests (not in the real library).

	public String getScreenName() {
		return screenName;
	}

	public synchronized List<Map<String, String>> getSentHits() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(sentHits));
	}
}
