// Stand-in for the YouTube Android Player API, not the real library: it initializes and reports
// the events the app listens for, showing nothing.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A support fragment that hands out a player which plays nothing. initialize() posts
 * onInitializationSuccess once the fragment has been created.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean created;
    private boolean destroyed;
    private YouTubePlayer.OnInitializedListener pendingListener;

    public YouTubePlayerSupportFragment() {
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored and initialization always succeeds here, while the real API
        // can report onInitializationFailure.
        pendingListener = listener;
        if (created) {
            postInitialized();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        destroyed = false;
        if (pendingListener != null) {
            postInitialized();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        created = false;
        super.onDestroy();
    }

    private void postInitialized() {
        final YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onInitializationSuccess(YouTubePlayerSupportFragment.this,
                            new Player(), false);
                }
            }
        });
    }

    /** Reports playback events without playing anything. */
    private final class Player implements YouTubePlayer {

        private PlaybackEventListener playbackListener;
        private OnFullscreenListener fullscreenListener;
        private boolean playing;
        private boolean released;

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        /**
         * Flags are dropped here, while the real player uses them to change how it handles
         * fullscreen.
         */
        @Override
        public void addFullscreenControlFlag(int controlFlag) {
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (!released && fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void loadVideo(String videoId) {
            if (released) {
                return;
            }
            playing = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && playing && playbackListener != null) {
                        playbackListener.onPlaying();
                    }
                }
            });
        }

        /**
         * Nothing is cued and no event follows here, while the real player cues the video without
         * playing it.
         */
        @Override
        public void cueVideo(String videoId) {
        }

        @Override
        public void pause() {
            if (released || !playing) {
                return;
            }
            playing = false;
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }

        @Override
        public void release() {
            // Later calls are ignored here, while the real player throws IllegalStateException
            // once released.
            released = true;
            playing = false;
        }
    }
}
