// Stand-in for Google Analytics for Android (com.google.android.gms.analytics), not the real
// library: builds hits as plain maps for Tracker.send ("&t" hit type, "&ec"/"&ea"/"&el" event
// category, action and label).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class HitBuilder<T extends HitBuilder> {

		private final Map<String, String> params = new HashMap<String, String>();

		protected HitBuilder() {
		}

		@SuppressWarnings("unchecked")
		public final T set(String name, String value) {
			if (name != null) {
				params.put(name, value);
			}
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}

	public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

		public ScreenViewBuilder() {
			set("&t", "screenview");
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {

		public EventBuilder() {
			set("&t", "event");
		}

		public EventBuilder setCategory(String category) {
			return set("&ec", category);
		}

		public EventBuilder setAction(String action) {
			return set("&ea", action);
		}

		public EventBuilder setLabel(String label) {
			return set("&el", label);
		}
	}
}
