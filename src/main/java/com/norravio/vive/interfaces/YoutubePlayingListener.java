/*
 * Callback contract for reporting that a video started, that a video stopped (with its id), and
 * that the fullscreen button was toggled.
 */
package com.norravio.vive.interfaces;

public interface YoutubePlayingListener {

    public void onYoutubeVideoStarted();

    public void onYoutubeVideoStopped(String videoId);

    public void onFullscreenButtonPressed(boolean isFullscreen);

}
