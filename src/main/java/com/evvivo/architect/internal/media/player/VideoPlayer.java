/*
 * Wraps an Android MediaPlayer that draws into a SurfaceTexture built from a GL texture id, and
 * tracks playback in an int state (initial, preparing, prepared, playing, paused, stopped, error)
 * that callers query through the is-methods. The expected order is createSurfaceTexture, then
 * prepare, which sets the data source, attaches a Surface and calls prepareAsync; onPrepared then
 * moves preparing to prepared, and start or resume begin playback. Pausing stores the current
 * position so resumePlayback can seek back to it before starting. pauseAndDetachSurface and
 * attachSurface swap the output surface without freeing the player, while release frees it.
 */
package com.evvivo.architect.internal.media.player;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.evvivo.architect.api.media.VideoPlayback;

import java.io.IOException;

public class VideoPlayer implements VideoPlayback {
    private static final String TAG = VideoPlayer.class.getSimpleName();

    /**
     * -1 means no texture; hasTexture tests for it and releaseTexture restores it.
     */
    private int textureId = -1;

    /**
     * Held as Object but cast to SurfaceTexture in prepare and attachSurface, so
     * createSurfaceTexture must run before either.
     */
    private Object surfaceTexture = null;
    /**
     * Stays 1.0 until the size-change listener set in prepare reports real dimensions.
     */
    private float videoAspectRatio = 1.0f;
    /**
     * Playback position in milliseconds that resumePlayback seeks back to; stop resets it to 0.
     */
    private int savedPosition = 0;
    private int state = State.INITIAL;
    private boolean looping = false;
    private boolean enabled = false;

    private MediaPlayer mediaPlayer = null;
    /**
     * Set only by play; start passes -1 when looping, otherwise times - 1.
     */
    private int startTime = 0;
    /**
     * Separate from state: only pauseAndDetachSurface sets it and only releaseTexture clears it,
     * and isPaused reports this flag rather than State.PAUSED.
     */
    private boolean paused = false;

    private final String source;
    private final long id;

    /**
     * Keeps the position only when it is above 0, so a zero report after pausing does not
     * overwrite a position saved earlier.
     */
    private void pauseIfPlaying() {
        if (state != State.ERROR && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            final int pausedPosition = mediaPlayer.getCurrentPosition();
            if (pausedPosition > 0) {
                savedPosition = pausedPosition;
            }
        }
    }

    public VideoPlayer(final long id, final String source) {
        this.id = id;
        this.source = source;
    }

    @Override
    public final boolean isActive() {
        // Unlike isLoaded, this counts STOPPED as active but not PREPARED.
        return state == State.PLAYING || state == State.PAUSED || state == State.STOPPED;
    }

    @Override
    public final void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // The listener is removed first so that the callback installed by resumePlayback does
            // not restart playback when this seek to 0 completes.
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.seekTo(0);
        }
        savedPosition = 0;
        state = State.STOPPED;
    }

    @Override
    public final void play(final int start) {
        // Only records the state and repeat count; the MediaPlayer itself is started by
        // resumePlayback. Calls made while preparing are ignored, so the state can only advance
        // through onPrepared.
        if (state != State.PREPARING) {
            state = State.PLAYING;
            startTime = start;
        }
    }

    @Override
    public final void prepare(Activity activity, final MediaPlayer mediaPlayer) throws IOException {
        this.mediaPlayer = mediaPlayer;
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                // Float division, e.g. 1920 by 1080 gives about 1.78.
                videoAspectRatio = (float)width/height;
            }
        });

        if (source.contains("/android_asset/")) {
            final AssetFileDescriptor afd = activity.getAssets().openFd(stripAssetPrefix(source));
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
        } else {
            if (source.startsWith("file://")) {
                mediaPlayer.setDataSource(source.substring("file://".length()));
            } else {
                mediaPlayer.setDataSource(source);
            }
        }

        Surface surface = new Surface((SurfaceTexture)surfaceTexture);
        mediaPlayer.setSurface(surface);
        surface.release();

        // Set before prepareAsync so that play calls during preparation are ignored and onPrepared
        // can advance the state.
        state = State.PREPARING;
        mediaPlayer.prepareAsync();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void resume() {
        // Returns without changing state when there is no texture, no player, or the player is
        // already running.
        if (!hasTexture() || mediaPlayer == null || mediaPlayer.isPlaying()) {
            return;
        }

        resumePlayback();
        state = State.PLAYING;
    }

    @Override
    public final void start(int times) {
        // A negative count loops forever. Otherwise play receives the remaining repeats: start(3)
        // stores 2, and start(0) stores -1, the same value as looping.
        looping = times < 0;
        resumePlayback();
        play(looping ? -1 : times - 1);
    }

    @Override
    public final void pause() {
        pauseIfPlaying();
        // The state becomes PAUSED even when nothing was playing.
        state = State.PAUSED;
    }

    @Override
    public final void createSurfaceTexture(int textId) {
        surfaceTexture = new SurfaceTexture(textId);
        textureId = textId;
    }

    @Override
    public final void releaseTexture() {
        // Only the id and the paused flag are cleared; the SurfaceTexture object stays in place.
        textureId = -1;
        paused = false;
    }

    @Override
    public final boolean isPlaying() {
        return state == State.PLAYING;
    }

    @Override
    public final boolean isPaused() {
        return paused;
    }

    @Override
    public final void setStopped() {
        state = State.STOPPED;
    }

    @Override
    public final boolean isLoaded() {
        return state == State.PLAYING || state == State.PAUSED || state == State.PREPARED;
    }

    @Override
    public final void pauseAndDetachSurface() {
        // Any exception here, including a missing player, moves the state to ERROR, after which
        // pauseIfPlaying does nothing.
        try {
            pauseIfPlaying();

            paused = true;

            mediaPlayer.setSurface(null);
        } catch (Exception ex) {
            Log.e(TAG, "Can't pause media player, status will be set to ERROR.", ex);
            state = State.ERROR;
        }
    }

    @Override
    public final void setError() {
        state = State.ERROR;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final int getStartTime() {
        return startTime;
    }

    @Override
    public final void onPrepared() {
        // Advances only from PREPARING, so a stop or setError that happens during preparation is
        // not overwritten.
        if (state == State.PREPARING) {
            state = State.PREPARED;
        }
    }

    @Override
    public final int getSavedPosition() {
        return savedPosition;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final int getTextureId() {
        return textureId;
    }

    @Override
    public final boolean isStopped() {
        return state == State.STOPPED;
    }

    @Override
    public final String getSource() {
        return source;
    }

    @Override
    public final boolean isPreparing() {
        return state == State.PREPARING;
    }

    @Override
    public final Object getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public final void release() {
        if (mediaPlayer != null) {
            // Checked again under the lock so that two callers cannot both reset and release the
            // same player; afterwards hasMediaPlayer returns false.
            synchronized (this) {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    @Override
    public final boolean hasTexture() {
        return textureId != -1;
    }

    @Override
    public final boolean isPrepared() {
        return state == State.PREPARED;
    }

    @Override
    public final float getAspectRatio() {
        return videoAspectRatio;
    }

    @Override
    public final boolean hasMediaPlayer() {
        return mediaPlayer != null;
    }

    @Override
    public final void attachSurface() {
        // Reconnects the output after pauseAndDetachSurface, and needs both a player and a
        // SurfaceTexture to exist.
        Surface surface = new Surface((SurfaceTexture) surfaceTexture);
        mediaPlayer.setSurface(surface);
        surface.release();
    }

    private static String stripAssetPrefix(final String assetPath) {
        if (assetPath.contains("/android_asset/")) {
            return assetPath.substring(assetPath.indexOf("/android_asset/") + 15);
        }
        return assetPath;
    }

    private void resumePlayback() {
        mediaPlayer.setLooping(looping);
        // On API 26 and later the player seeks to savedPosition and starts only when that seek
        // completes; on earlier versions it starts from its current position without seeking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(savedPosition, MediaPlayer.SEEK_CLOSEST);
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public final void onSeekComplete(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        } else {
            mediaPlayer.start();
        }
    }
}
