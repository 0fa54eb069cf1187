package com.norravio.vive.other;

import android.content.Context;

import java.io.File;

/**
 * Root folder of the downloaded packages.
 */
public class SD {

    /**
     * Absolute path of the app's external files folder (internal files folder when there is no
     * external storage), ending with "/". The folder is created if missing.
     */
    public static String getRUTA(Context context) {
        File carpeta = context.getExternalFilesDir(null);
        if (carpeta == null) {
            carpeta = context.getFilesDir();
        }
        carpeta.mkdirs();
        return carpeta.getAbsolutePath() + "/";
    }
}
