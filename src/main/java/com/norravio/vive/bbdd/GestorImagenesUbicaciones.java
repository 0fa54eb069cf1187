/*
 * Holds, as a singleton, DBHelper2's writable database in a static field and publishes the column
 * names of the table that links images to locations. GestorImagenes uses those names to build its
 * joins. reload clears the instance and closes that database, so the next getInstance call runs
 * the constructor and fetches it again.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class GestorImagenesUbicaciones {

    /**************************************************************************************
     *********************************** DEFINICIÓN *************************************
     ***************************************************************************************/

    // Singleton
    private static GestorImagenesUbicaciones instance = null;
    /**
     * Static, so all instances share it. reload closes it, and only a new instance replaces it.
     */
    private static SQLiteDatabase db = null;

    /**************************************************************************************
     *********************************** CONSTRUCTOR ***********************************
     ***************************************************************************************/

    private GestorImagenesUbicaciones(Context context) {
        db = DBHelper2.getInstance(context).getWritableDatabase();
    }

    /**************************************************************************************
     ************************************ SINGLETON ************************************
     ***************************************************************************************/

    public static GestorImagenesUbicaciones getInstance(Context context) {
        if (instance == null) {
            instance = new GestorImagenesUbicaciones(context);
        }
        return instance;
    }

    /**
     * Clearing the instance first means the next getInstance runs the constructor again, replacing
     * the closed database reference.
     */
    public static void reload() {
        instance = null;
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**************************************************************************************
     ********************************** GET/SET PROPERTIES ****************************
     ***************************************************************************************/

    public static class TImagenesUbicaciones {
        /**
         * GestorImagenes joins these rows to imagenes on ImagenID, filters them by UbicacionID and
         * sorts by Orden ascending.
         */
        public static String TABLE_NAME = "imagenesubicacion";

        public static String IMAGEN_ID = "ImagenID";
        public static String UBICACION_ID = "UbicacionID";
        public static String ORDEN = "Orden";
    }

}
