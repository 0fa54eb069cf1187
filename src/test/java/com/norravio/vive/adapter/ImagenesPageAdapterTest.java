/*
 * Checks how ImagenesPageAdapter swaps pages. Pages 0 and 2 are videos and page 1 is a photo.
 * After the thumbnail is replaced at page 0 and then at page 2, only page 2 must be a
 * VideoFragment, page 0 must be a ThumbnailVideoFragment again and the photo an ImagenFragment. A
 * bare FragmentActivity only supplies the fragment manager, and pages are read through getItem
 * with no pager attached.
 */
package com.norravio.vive.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.norravio.vive.fragment.ImagenFragment;
import com.norravio.vive.fragment.ThumbnailVideoFragment;
import com.norravio.vive.fragment.VideoFragment;
import com.norravio.vive.models.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagenesPageAdapterTest {

    @Test
    public void soloLaMiniaturaElegidaSeVuelveVideoYLaAnteriorVuelveASerMiniatura() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArrayList<Media> paginas = new ArrayList<>(Arrays.asList(
                new Media(Media.MEDIA_TYPE_VIDEO, "video1", null), new Media(Media.MEDIA_TYPE_IMAGE, "foto.jpg", "Autor"),
                new Media(Media.MEDIA_TYPE_VIDEO, "video2", null)));
        ImagenesPageAdapter adapter = new ImagenesPageAdapter(activity.getSupportFragmentManager(), paginas, false, 0);

        adapter.replaceThumbnailWithVideo(0, "video1");
        // Checked right after the first swap, so the later revert of page 0 is shown to be a real
        // change.
        assertEquals(VideoFragment.class, adapter.getItem(0).getClass());
        adapter.replaceThumbnailWithVideo(2, "video2");
        assertEquals(ThumbnailVideoFragment.class, adapter.getItem(0).getClass());
        assertEquals(ImagenFragment.class, adapter.getItem(1).getClass());
        assertEquals(VideoFragment.class, adapter.getItem(2).getClass());
    }
}
