package com.norravio.vive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Image helpers over Universal Image Loader. The loader is initialised on first use with the
 * default configuration.
 */
public class UtilImagen {

    // Base URL of the location thumbnails; the image file name is appended
    public static final String URL_IMG = "http://www.vive-app.example/photos/thumb/";

    private static void initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * Loads url (http:// or file:///) into the view, cached in memory. cacheEnDisco also keeps a
     * copy on disk, meant for remote images. The listener may be null.
     */
    public static void loadImagen(Context context, ImageView imageView, String url, boolean cacheEnDisco,
                                  ImageLoadingListener listener) {
        loadImagen(context, imageView, url, cacheEnDisco, true, listener);
    }

    /**
     * Same as the 5-argument form, with the memory cache chosen by cacheEnMemoria.
     */
    public static void loadImagen(Context context, ImageView imageView, String url, boolean cacheEnDisco,
                                  boolean cacheEnMemoria, ImageLoadingListener listener) {
        initImageLoader(context);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisc(cacheEnDisco)
                .cacheInMemory(cacheEnMemoria)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    /**
     * Empties the memory cache. Nothing to do when no image was loaded yet.
     */
    public static void clearCache(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (imageLoader.isInited()) {
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Decodes the image at an absolute path; null when the file is missing or not an image.
     */
    public static Bitmap recuperaBitmapFromSD(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Scales the bitmap so its longer side is size pixels, keeping its proportions. Null gives null.
     */
    public static Bitmap resizeImagen(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        float escala = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int ancho = Math.max(1, Math.round(bitmap.getWidth() * escala));
        int alto = Math.max(1, Math.round(bitmap.getHeight() * escala));
        return Bitmap.createScaledBitmap(bitmap, ancho, alto, true);
    }
}
