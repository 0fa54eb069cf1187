package com.norravio.vive.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.norravio.vive.fragment.ImagenFragment;
import com.norravio.vive.fragment.ThumbnailVideoFragment;
import com.norravio.vive.fragment.VideoFragment;
import com.norravio.vive.interfaces.YoutubePlayingListener;
import com.norravio.vive.interfaces.YoutubeThumbnailSelected;
import com.norravio.vive.models.Media;

import java.util.ArrayList;

/**
 * Pager over either plain image URLs or Media items; the list the constructor received decides
 * count and pages. With Media, MEDIA_TYPE_VIDEO is a video thumbnail, MEDIA_TYPE_VIDEO_PLAYER a
 * video, anything else an image.
 */
public class ImagenesPageAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> imagenes;
	private ArrayList<Media> arrayImagenes;
	private boolean click;
	private int sectorColor;
	
	private YoutubePlayingListener playListener;
	YoutubeThumbnailSelected thumbnailListener;

	/**
	 * click and sectorColor keep their defaults (false, 0) for pages built from this list.
	 */
	public ImagenesPageAdapter(FragmentManager fm, ArrayList<String> imagenes) {
		super(fm);
		this.imagenes = imagenes;
		arrayImagenes = null;
	}

	public ImagenesPageAdapter(FragmentManager fm,ArrayList<Media> imagenes, boolean click, int sectorColor) {
		super(fm);
		this.arrayImagenes = imagenes;
		this.click = click;
		this.sectorColor = sectorColor;
	}
	
	public void setYoutubePlayingListener(YoutubePlayingListener listener) {
		this.playListener = listener;
	}
	
	public void setYoutubeThumbnailSelectedListener(YoutubeThumbnailSelected listener){
		this.thumbnailListener = listener;
	}

	@Override
	public int getCount() {
		if (arrayImagenes != null) {
			return arrayImagenes.size();
		} else {
			return imagenes.size();
		}
	}
	
	// MEDIA_TYPE_VIDEO_PLAYER is a video, MEDIA_TYPE_VIDEO a video thumbnail
	public void replaceThumbnailWithVideo(int position, String urlVideo){
		// Only valid with the Media constructor. Leaves at most one video: the chosen page becomes
		// MEDIA_TYPE_VIDEO_PLAYER and every other MEDIA_TYPE_VIDEO_PLAYER reverts to
		// MEDIA_TYPE_VIDEO with its URL. Nothing is notified here; the caller must call
		// notifyDataSetChanged.
		if(arrayImagenes.get(position) != null){
			Media vid = new Media(Media.MEDIA_TYPE_VIDEO_PLAYER, urlVideo, null);
			arrayImagenes.set(position, vid);
			for(int i = 0; i < arrayImagenes.size(); i++){
				if(arrayImagenes.get(i).getType() == Media.MEDIA_TYPE_VIDEO_PLAYER && i != position){
					Media thumb = new Media(Media.MEDIA_TYPE_VIDEO, arrayImagenes.get(i).getUrl(), null);
					arrayImagenes.set(i, thumb);
				}
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		if (arrayImagenes != null) {
			if(arrayImagenes.get(position).getType() == Media.MEDIA_TYPE_VIDEO){
				return new ThumbnailVideoFragment(arrayImagenes.get(position).getUrl(), thumbnailListener, sectorColor);
			}else if(arrayImagenes.get(position).getType() == Media.MEDIA_TYPE_VIDEO_PLAYER){
				VideoFragment videoFragment = VideoFragment.newInstance(arrayImagenes.get(position).getUrl());
				videoFragment.setYoutubePlayingListener(playListener);
				Bundle args = new Bundle();
				args.putParcelableArrayList("imagenes", arrayImagenes);
				args.putInt("index", position);
				args.putInt("sectorColor", sectorColor);
				videoFragment.setArguments(args);
				return videoFragment;
			}
			else{
				ImagenFragment img = new ImagenFragment(sectorColor);
				Bundle args = new Bundle();
				args.putParcelable("imagen_url", arrayImagenes.get(position));
				args.putParcelableArrayList("imagenes", arrayImagenes);
				args.putInt("index", position);
				args.putBoolean("click", click);
				img.setArguments(args);
				return img;
			}
		} else {
			ImagenFragment img = new ImagenFragment(sectorColor);
			Bundle args = new Bundle();
			args.putString("imagen", imagenes.get(position));
			img.setArguments(args);
			return img;
		}
	}

	@Override
	public int getItemPosition(Object object) {

		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, which
		// is how a swapped thumbnail or video appears.
		return POSITION_NONE;
	}

}
