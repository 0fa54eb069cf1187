package com.norravio.vive.util;

import java.io.File;

public class UtilFile {

    /**
     * Deletes the file, or the folder with everything inside it. Nothing happens for an empty path
     * or a path that does not exist.
     */
    public static void deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            borrar(file);
        }
    }

    private static void borrar(File file) {
        File[] hijos = file.listFiles();
        if (hijos != null) {
            for (File hijo : hijos) {
                borrar(hijo);
            }
        }
        file.delete();
    }
}
