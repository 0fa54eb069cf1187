// Stand-in for the YouTube Android Player API, not the real library: it initializes and reports
// the events the app listens for, showing nothing.
package com.google.android.youtube.player;

/** Loads a video's thumbnail into a YouTubeThumbnailView. */
public interface YouTubeThumbnailLoader {

    void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener);

    void setVideo(String videoId);

    void release();

    enum ErrorReason {
        NETWORK_ERROR,
        INTERNAL_ERROR
    }

    interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }
}
