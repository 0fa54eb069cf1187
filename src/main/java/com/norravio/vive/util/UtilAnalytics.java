/*
 * Reports screen views and events to the application's app tracker; sendScreen sets the tracker's
 * screen name before sending, and sendScreenEvent sends its events later on that same tracker.
 */
package com.norravio.vive.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.norravio.vive.ViveApplication;

/**
 * Sends screen views and events through the application's tracker.
 */
public class UtilAnalytics {

    public static void sendScreen(ViveApplication app, String screenName) {
        Tracker tracker = app.getTracker(ViveApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName(screenName);
        // The builder adds no screen data itself; the hit takes the screen name set on the tracker
        // just above.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The event is attributed to the last screen sent.
     */
    public static void sendScreenEvent(ViveApplication app, String categoria, String accion, String etiqueta) {
        Tracker tracker = app.getTracker(ViveApplication.TrackerName.APP_TRACKER);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(categoria)
                .setAction(accion)
                .setLabel(etiqueta)
                .build());
    }
}
