/*
 * A single Robolectric test drives a VideoPlayer through prepare, start, pause, stop and release.
 * It idles the main looper where the MediaPlayer answers asynchronously, and after each step it
 * checks both the wrapper's flags and the underlying MediaPlayer.
 */
package com.evvivo.architect.internal.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.evvivo.architect.api.media.VideoPlayback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The README's example, run as it is written there, and the player's states along it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Test
    public void elEjemploDelReadmePreparaReproducePausaParaYLibera() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File fichero = File.createTempFile("paseo", ".mp4");
        String video = "file://" + fichero.getAbsolutePath();
        // (Robolectric's MediaPlayer decodes nothing: it is told the file's length.)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fichero.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(10000, 0));

        // --- README example ---
        final VideoPlayback player = new VideoPlayer(1, video);
        player.createSurfaceTexture(1);
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> player.onPrepared());
        player.prepare(activity, mediaPlayer);
        // ... once onPrepared has run:
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPrepared());
        // start takes 1, the same value given to the constructor and to createSurfaceTexture.
        player.start(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        assertTrue(mediaPlayer.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        assertTrue(player.isLoaded());
        assertFalse(mediaPlayer.isPlaying());
        player.stop();
        assertTrue(player.isStopped());
        // After stop the saved position is 0 and not the point where playback was.
        assertEquals(0, player.getSavedPosition());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("the seek back to the start does not play again", mediaPlayer.isPlaying());
        player.release();
        // --- end of the example ---

        assertFalse(player.hasMediaPlayer());
    }
}
