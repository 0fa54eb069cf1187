package com.evvivo.architect.api.media;

import android.app.Activity;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A video drawn into a GL texture through a MediaPlayer.
 */
public interface VideoPlayback {

    /** Playback states, kept as plain ints. */
    final class State {
        public static final int INITIAL = 0;
        public static final int PREPARING = 1;
        public static final int PREPARED = 2;
        public static final int PLAYING = 3;
        public static final int PAUSED = 4;
        public static final int STOPPED = 5;
        public static final int ERROR = 6;

        private State() {
        }
    }

    long getId();

    String getSource();

    /** Sets the player's data source and surface and starts preparing it asynchronously. */
    void prepare(Activity activity, MediaPlayer mediaPlayer) throws IOException;

    void onPrepared();

    boolean hasMediaPlayer();

    void release();

    void createSurfaceTexture(int textId);

    Object getSurfaceTexture();

    int getTextureId();

    boolean hasTexture();

    void releaseTexture();

    void attachSurface();

    void pauseAndDetachSurface();

    /** times &lt; 0 loops forever. */
    void start(int times);

    void play(int start);

    void pause();

    void resume();

    void stop();

    void setStopped();

    void setError();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    boolean isActive();

    boolean isLoaded();

    boolean isPreparing();

    boolean isPrepared();

    boolean isPlaying();

    boolean isPaused();

    boolean isStopped();

    int getStartTime();

    int getSavedPosition();

    float getAspectRatio();
}
