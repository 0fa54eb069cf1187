// Stand-in for the AudioWife library, not the real library: a small MediaPlayer wrapper that
// drives play/pause views, time labels and a seek bar.
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

/** One shared audio player bound to the views of the row being played. */
public class AudioWife {

    private static final String TAG = "AudioWife";
    private static final long UPDATE_INTERVAL_MS = 1000;

    private static AudioWife instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private View playView;
    private View pauseView;
    private TextView totalTimeView;
    private TextView runtimeView;
    private SeekBar seekBar;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player != null && player.isPlaying()) {
                handler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public static AudioWife getInstance() {
        if (instance == null) {
            instance = new AudioWife();
        }
        return instance;
    }

    /** Drops any previous player and prepares a new one for the uri. */
    public AudioWife init(Context context, Uri uri) {
        release();
        instance = this;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(updater);
                    updateProgress();
                    showPlaying(false);
                }
            });
            player = mediaPlayer;
        } catch (IOException e) {
            Log.e(TAG, "Could not prepare " + uri, e);
            mediaPlayer.release();
        }
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });
        }
        showPlaying(isPlaying());
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
        showPlaying(isPlaying());
        return this;
    }

    public AudioWife setTotalTimeView(TextView view) {
        totalTimeView = view;
        if (view != null) {
            view.setText(formatTime(player == null ? 0 : player.getDuration()));
        }
        return this;
    }

    public AudioWife setRuntimeView(TextView view) {
        runtimeView = view;
        updateProgress();
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        if (bar != null) {
            bar.setMax(player == null ? 0 : Math.max(0, player.getDuration()));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && player != null) {
                        player.seekTo(progress);
                        if (runtimeView != null) {
                            runtimeView.setText(formatTime(progress));
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        updateProgress();
        return this;
    }

    public void play() {
        // With no player, because init was not called or prepare failed and was only logged, this
        // stub returns silently, unlike AudioWife, which throws IllegalStateException when play is
        // called before init.
        if (player == null) {
            return;
        }
        player.start();
        showPlaying(true);
        handler.removeCallbacks(updater);
        handler.post(updater);
    }

    public void pause() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        }
        handler.removeCallbacks(updater);
        updateProgress();
        showPlaying(false);
    }

    /** Stops and frees the player, stops the updates and forgets the views. */
    public void release() {
        handler.removeCallbacks(updater);
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop failed", e);
            }
            player.release();
            player = null;
        }
        playView = null;
        pauseView = null;
        totalTimeView = null;
        runtimeView = null;
        seekBar = null;
        if (instance == this) {
            instance = null;
        }
    }

    private boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void showPlaying(boolean playing) {
        if (playView != null) {
            playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseView != null) {
            pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void updateProgress() {
        int position = player == null ? 0 : player.getCurrentPosition();
        if (runtimeView != null) {
            runtimeView.setText(formatTime(position));
        }
        if (seekBar != null) {
            seekBar.setProgress(position);
        }
    }

    private static String formatTime(int millis) {
        int totalSeconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
