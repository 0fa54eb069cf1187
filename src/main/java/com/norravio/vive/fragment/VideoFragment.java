/*
 * Extends the YouTube player fragment so it starts initializing in onCreate and keeps the player
 * returned on success. It relays playback and fullscreen events to a YoutubePlayingListener. The
 * video id comes from the constructor or from setVideoId, which cues it at once if the player
 * already exists. The listener must be set before playback begins, because the pause, stop, play
 * and fullscreen callbacks call it without a null check.
 */
package com.norravio.vive.fragment;

import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.norravio.vive.interfaces.YoutubePlayingListener;

public class VideoFragment extends YouTubePlayerSupportFragment implements
		YouTubePlayer.OnInitializedListener,
		YouTubePlayer.OnFullscreenListener {

	private static final String VIDEO_ID = "video_id";
	private YouTubePlayer player;
	private String videoId;
	private MyPlaybackEventListener playbackEventListener;
	private YoutubePlayingListener listener;
	
	private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
	
	public VideoFragment() {

	}

	public VideoFragment(String videoId) {
		this.videoId = videoId;
	}

	public static VideoFragment newInstance(final String videoId) {
			return new VideoFragment(videoId);
		
	}

	public void setYoutubePlayingListener(YoutubePlayingListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		playbackEventListener = new MyPlaybackEventListener();
		// player stays null until onInitializationSuccess, which is why pause and setVideoId check
		// it before use.
		initialize(API_KEY, this);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	public void setVideoId(String videoId) {
		// Null and unchanged ids are ignored; calling setVideoId("abc") twice cues only once. If
		// the player is not ready yet, the id is just stored for onInitializationSuccess to load.
		if (videoId != null && !videoId.equals(this.videoId)) {
			this.videoId = videoId;
			if (player != null) {
				player.cueVideo(videoId);
			}
		}
	}

	public YouTubePlayer getPlayer() {

		return player;
	}

	public void pause(){
		if (player != null){
			player.pause();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(VIDEO_ID, videoId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer youTubePlayer, boolean wasRestored) {
		
		this.player = youTubePlayer;
		youTubePlayer.setPlaybackEventListener(playbackEventListener);
		// With the custom-layout flag the app handles the fullscreen layout itself; onFullscreen
		// hands each change to the listener.
		youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CUSTOM_LAYOUT);
		youTubePlayer.setFullscreen(false);
		youTubePlayer.setOnFullscreenListener(this);

		// On a restored player the video is already set, so it is loaded only on a fresh start.
		// loadVideo starts playback, unlike cueVideo in setVideoId.
		if (!wasRestored) {
			if (videoId != null) {
				youTubePlayer.loadVideo(videoId);
			}
		}

	}


	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		Log.e(getClass().getName(), errorReason.toString());
		// Leaving player null keeps pause and setVideoId as no-ops after a failed initialization.
		this.player = null;
	}

	private final class MyPlaybackEventListener implements
			YouTubePlayer.PlaybackEventListener {

		@Override
		public void onBuffering(boolean isBuffering) {

		}

		@Override
		public void onPaused() {
			// Pause and stop both report the current videoId, so the listener can tell which video
			// stopped.
			listener.onYoutubeVideoStopped(videoId);
		}

		@Override
		public void onPlaying() {

			listener.onYoutubeVideoStarted();
		}

		@Override
		public void onSeekTo(int newPositionMillis) {

		}

		@Override
		public void onStopped() {
			listener.onYoutubeVideoStopped(videoId);
		}
	}

	@Override
	public void onFullscreen(boolean isFullscreen) {
		listener.onFullscreenButtonPressed(isFullscreen);
		
	};
}
