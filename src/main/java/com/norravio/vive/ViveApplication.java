/*
 * Process-wide setup: it resets the login dialog flag, counts launches toward a rate prompt,
 * reapplies the chosen language on configuration changes and hands out a cached analytics tracker.
 * The prefs file named by VIVE_PREFS is shared with the activities that read and clear these
 * flags.
 */
package com.norravio.vive;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.util.UtilIdioma;

import java.util.HashMap;

public class ViveApplication extends Application {

	public final static String TAPPX_KEY = "YOUR_TAPPX_KEY";

	private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";

	public final static String VIVE_PREFS = "prefs_norravio";

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
        // login dialog flag is reset on every launch; rate dialog every 10 appOpenings
        SharedPreferences prefs = getSharedPreferences(ViveApplication.VIVE_PREFS, Context.MODE_PRIVATE);
        int versionRated = prefs.getInt("versionRated", 0);
        // Launches are counted only while the rate prompt is not disabled and the current
        // versionCode has not been rated.
        int appOpenings = prefs.getInt("appOpenings", 0);
        boolean dontShowRateDialogAgain = prefs.getBoolean("dontShowRateDialogAgain", false);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("showLoginDialog", true);
        editor.commit();
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (!dontShowRateDialogAgain && versionRated != versionCode) {
                // rate dialog
                if (appOpenings < 10) {
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putInt("appOpenings", appOpenings + 1);
                    editor2.commit();
                } else {
                    SharedPreferences.Editor editor2 = prefs.edit();
                    editor2.putInt("appOpenings", 0);
                    editor2.putBoolean("showRateDialog", true);
                    editor2.commit();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Any exception is swallowed, leaving the locale the system chose.
		try {
			UtilIdioma.changeLocale(this, GestorIdiomas.getInstance(this).getIdiomaActual().getShortName());
		} catch (Exception e) {
		}
	}

    /**
     * Synchronized so concurrent callers create at most one tracker per name; each tracker is
     * built once, with advertising ID collection on, and then cached.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

			if (trackerId == TrackerName.APP_TRACKER) {
				Tracker t = analytics.newTracker(PROPERTY_ID);
				t.enableAdvertisingIdCollection(true);
				mTrackers.put(trackerId, t);
			}
		}
		return mTrackers.get(trackerId);
	}

}
