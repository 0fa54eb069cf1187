// Stand-in for the YouTube Android Player API, not the real library: it initializes and reports
// the events the app listens for, showing nothing.
package com.google.android.youtube.player;

/** Outcome of an initialization; the app only logs it with toString(). */
public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR
}
