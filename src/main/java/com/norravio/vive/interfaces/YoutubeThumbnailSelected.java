/*
 * Callback contract invoked with the video id of the thumbnail the user picked.
 */
package com.norravio.vive.interfaces;

public interface YoutubeThumbnailSelected {

    public void onThumbnailSelected(String videoId);

}
