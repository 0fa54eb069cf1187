/*
 * Shows a single image in one of two modes chosen from the arguments bundle. When the bundle holds
 * a Media under "imagen_url", a layout with a view flipper is inflated. The image then becomes
 * either a cropped, tappable thumbnail that opens the photo viewer, or a centered image with an
 * author caption. The loader callbacks switch the flipper between a progress child and the image
 * child. Without that key, the URL string under "imagen" is loaded into a simpler layout.
 */
package com.norravio.vive.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.norravio.vive.NuevoVisorFotografiasActivity;
import com.norravio.vive.R;
import com.norravio.vive.custom.TextView;
import com.norravio.vive.models.Media;
import com.norravio.vive.util.UtilImagen;

public class ImagenFragment extends Fragment {

	private int sectorColor;
	
	public ImagenFragment() {

	}

	/**
	 * The color is kept in a field rather than in the arguments, so an instance built with the
	 * no-argument constructor carries 0 here.
	 */
	public ImagenFragment(int sectorColor) {
		this.sectorColor = sectorColor;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Arguments must be set before the view is created; a null bundle makes the containsKey
		// call below fail.
		final Bundle args = getArguments();
		View rootView;
		String url;
		if (args.containsKey("imagen_url")) {
			final ViewGroup rootView2 = (ViewGroup) inflater.inflate(
					R.layout.fragment_imagen_loading, container, false);
			ImageView imageView = (ImageView) rootView2
					.findViewById(R.id.imageView);

			LinearLayout ll_author = (LinearLayout) rootView2.findViewById(R.id.ll_author);

			final Media media = args.getParcelable("imagen_url");
			// In thumbnail mode the author row is hidden. A tap passes the whole list under
			// "imagenes" and this image's position under "index", so the viewer opens at the same
			// picture.
			if (args.getBoolean("click")) {
				ll_author.setVisibility(View.GONE);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), NuevoVisorFotografiasActivity.class);
						intent.putExtra("imagenes",
								args.getParcelableArrayList("imagenes"));
						intent.putExtra("current_image", args.getInt("index"));
						intent.putExtra("sectorColor", sectorColor);


						// If a viewer is already in the back stack, CLEAR_TOP closes the
						// activities above it and delivers this intent to it, instead of stacking
						// a new copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						startActivity(intent);

						
					}
				});
				

			} else {
				ll_author.setVisibility(View.VISIBLE);
				final TextView tv_author = (TextView) rootView2.findViewById(R.id.tv_author);
				// A null or empty author hides the whole author row rather than showing a blank
				// label.
				if (media.getAuthor() != null && media.getAuthor().length()>0) {
					tv_author.setText(media.getAuthor());
				} else {
					ll_author.setVisibility(View.GONE);
				}
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setAdjustViewBounds(true);
			}

			// The listener shows the progress child when loading starts. It returns to the image
			// child on completion, failure or cancellation, so the spinner does not stay up after
			// any of these outcomes.
			UtilImagen.loadImagen(getActivity(), imageView, media.getUrl(),
					true, true, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

							ViewFlipper myFlipper = ((ViewFlipper) rootView2
									.findViewById(R.id.view_flipper));
							// indexOfChild finds the position at run time, so the flipper's
							// children can be reordered in the layout without changing these
							// indexes.
							int posicionProgress = myFlipper.indexOfChild(rootView2
									.findViewById(R.id.progress));
							myFlipper.setDisplayedChild(posicionProgress);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

							ViewFlipper myFlipper = ((ViewFlipper) rootView2
									.findViewById(R.id.view_flipper));
							int posicionImageLayout = myFlipper.indexOfChild(rootView2
									.findViewById(R.id.imageLayout));
							myFlipper.setDisplayedChild(posicionImageLayout);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							ViewFlipper myFlipper = ((ViewFlipper) rootView2
									.findViewById(R.id.view_flipper));
							int posicionImageLayout = myFlipper.indexOfChild(rootView2
									.findViewById(R.id.imageLayout));
							myFlipper.setDisplayedChild(posicionImageLayout);

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

							ViewFlipper myFlipper = ((ViewFlipper) rootView2
									.findViewById(R.id.view_flipper));
							int posicionImageLayout = myFlipper.indexOfChild(rootView2
									.findViewById(R.id.imageLayout));
							myFlipper.setDisplayedChild(posicionImageLayout);

						}
					});
			return rootView2;

		} else {
			rootView = inflater.inflate(
					R.layout.fragment_imagen, container, false);
			ImageView imageView = (ImageView) rootView
					.findViewById(R.id.imageView);
			url = args.getString("imagen");
			// This mode passes no listener and has no flipper. If the bundle lacks "imagen",
			// getString yields null as the URL.
			UtilImagen.loadImagen(getActivity(), imageView, url, false, null);
		}

		return rootView;
	}
}
