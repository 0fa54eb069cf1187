/*
 * Shows a video thumbnail with a play button that reports the video id through a listener.
 * onCreateView starts the asynchronous initialization of the thumbnail view. On success the loader
 * is stored, the flipper shows its progress child and the video id is requested. The loaded or
 * error callbacks then switch the flipper to the thumbnail child. The play button stays hidden
 * until a thumbnail actually loads, and the loader is released when the view is destroyed.
 */
package com.norravio.vive.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.norravio.vive.R;
import com.norravio.vive.interfaces.YoutubeThumbnailSelected;

public class ThumbnailVideoFragment extends Fragment implements
		View.OnClickListener, YouTubeThumbnailView.OnInitializedListener,
		YouTubeThumbnailLoader.OnThumbnailLoadedListener {

	private String videoId;
	private ImageView playButton;
	private YouTubeThumbnailView thumbnailView;
	private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
	private View rootView;
	private YoutubeThumbnailSelected listener;
	private YouTubeThumbnailLoader thumbnailLoader;

	public ThumbnailVideoFragment() {

	}

	/**
	 * videoId and listener live only in fields, so an instance made by the no-argument constructor
	 * has both null.
	 */
	public ThumbnailVideoFragment(String videoId, YoutubeThumbnailSelected listener, int color) {
		this.videoId = videoId;
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_video, container, false);

		thumbnailView = (YouTubeThumbnailView) rootView
				.findViewById(R.id.thumbnailYoutube);
		playButton = (ImageView) rootView.findViewById(R.id.playButton);
		playButton.setOnClickListener(this);
		// It is shown only in onThumbnailLoaded, so onClick cannot reach the listener before a
		// thumbnail exists.
		playButton.setVisibility(View.GONE);
		
		// The result arrives later through onInitializationSuccess or onInitializationFailure.
		// Both read rootView, which must already be assigned above.
		thumbnailView.initialize(API_KEY, this);

		return rootView;
	}

	@Override
	public void onClick(View v) {
		listener.onThumbnailSelected(videoId);
	}

	@Override
	public void onInitializationFailure(YouTubeThumbnailView view,
			YouTubeInitializationResult result) {
		
		// On failure the placeholder drawable is shown at once and the flipper goes straight to
		// the thumbnail child; the play button stays hidden.
		view.setImageResource(R.drawable.img_no_disponible_slider);
		ViewFlipper myFlipper = ((ViewFlipper) rootView
				.findViewById(R.id.view_flipper_thumbnail));
		int posicionImageLayout = myFlipper.indexOfChild(rootView.findViewById(R.id.fragment_container));
		myFlipper.setDisplayedChild(posicionImageLayout);
		
	}

	@Override
	public void onInitializationSuccess(YouTubeThumbnailView view,
			YouTubeThumbnailLoader thumbnailLoader) {
		// The loader is stored so onDestroyView can release it.
		this.thumbnailLoader = thumbnailLoader;

		// The listener is registered before setVideo, so the loaded or error callback for this
		// request reaches this fragment.
		thumbnailLoader.setOnThumbnailLoadedListener(this);
		
		ViewFlipper myFlipper = ((ViewFlipper) rootView
				.findViewById(R.id.view_flipper_thumbnail));
		int posicionProgress = myFlipper.indexOfChild(rootView.findViewById(R.id.loading_thumbnail));
		myFlipper.setDisplayedChild(posicionProgress);
		
		thumbnailLoader.setVideo(videoId);

	}

	@Override
	public void onThumbnailError(YouTubeThumbnailView view,
			YouTubeThumbnailLoader.ErrorReason reason) {
		
		// The placeholder goes into the same view the loader was attached to. The play button
		// stays hidden, so the error state cannot be tapped.
		thumbnailView.setImageResource(R.drawable.img_no_disponible_slider);
		ViewFlipper myFlipper = ((ViewFlipper) rootView
				.findViewById(R.id.view_flipper_thumbnail));
		int posicionImageLayout = myFlipper.indexOfChild(rootView.findViewById(R.id.fragment_container));
		myFlipper.setDisplayedChild(posicionImageLayout);
		
	}

	@Override
	public void onThumbnailLoaded(YouTubeThumbnailView view, String loadedVideoId) {
		ViewFlipper myFlipper = ((ViewFlipper) rootView
				.findViewById(R.id.view_flipper_thumbnail));
		int posicionImageLayout = myFlipper.indexOfChild(rootView.findViewById(R.id.fragment_container));
		myFlipper.setDisplayedChild(posicionImageLayout);
		// Only a successful load reveals the play button; loadedVideoId is not compared with
		// videoId.
		playButton.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onDestroyView() {
		// The loader holds a connection to the YouTube service until it is released.
		if (thumbnailLoader != null) {
			thumbnailLoader.release();
		}
		super.onDestroyView();
	}

}
