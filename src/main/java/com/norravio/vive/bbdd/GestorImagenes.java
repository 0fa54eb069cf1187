/*
 * Reads image records for a location by joining the imagenes table with the link table whose names
 * GestorImagenesUbicaciones publishes. The singleton keeps DBHelper2's writable database in a
 * static field, which reload closes. getNombreImagenFromUbicacionId returns only the first image's
 * file name. getUrlsImagenesUbicacion turns every linked image into an image Media whose address
 * is a fixed base plus the file name. Both methods sort by the link's Orden column and log and
 * swallow exceptions.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norravio.vive.bbdd.GestorImagenesUbicaciones.TImagenesUbicaciones;
import com.norravio.vive.models.Media;

import java.util.ArrayList;

public class GestorImagenes {

    private static final String TAG = GestorImagenes.class.getSimpleName();

    // Singleton
    private static GestorImagenes instance = null;
    private static SQLiteDatabase db = null;

    /**
     * Prepended directly to each stored file name, so it has to end with a slash.
     */
    private static final String URL_IMAGENES = "http://www.media-host.example/photos/big/";

    /**************************************************************************************
     *********************************** CONSTRUCTOR ***********************************
     ***************************************************************************************/

    private GestorImagenes(Context context) {
        // Reassigns the shared static db each time an instance is built, including after reload.
        db = DBHelper2.getInstance(context).getWritableDatabase();
    }

    /**************************************************************************************
     ************************************ SINGLETON ************************************
     ***************************************************************************************/

    public static GestorImagenes getInstance(Context context) {
        if(instance == null) {
            instance = new GestorImagenes(context);
        }
        return instance;
    }

    public static void reload() {
        instance = null;
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**************************************************************************************
     ******************************** FUNCIONES ESPECIFICAS **********************************
     ***************************************************************************************/

    public String getNombreImagenFromUbicacionId(int id) {
        // Returns the Nombre of the image with the lowest Orden for the location. It returns null
        // when the location has no images or the query throws.
        try {
            // The id is an int, so only digits enter the SQL text. UbicacionID and Orden are left
            // unqualified and resolve to the link table.
            String queryString = "SELECT " + TImagenes.NOMBRE + " FROM " + TImagenes.TABLE_NAME +
                    " INNER JOIN " + TImagenesUbicaciones.TABLE_NAME +
                    " ON " + TImagenesUbicaciones.TABLE_NAME+"."+TImagenesUbicaciones.IMAGEN_ID + " = " + TImagenes.TABLE_NAME+"."+TImagenes.IMAGEN_ID +
                    " WHERE " + TImagenesUbicaciones.UBICACION_ID + " = " + id +
                    " ORDER BY " + TImagenesUbicaciones.ORDEN + " ASC";
            Cursor cursor = db.rawQuery(queryString, null);
            // moveToFirst is false on an empty result, which falls through to close the cursor and
            // return null.
            if(cursor.moveToFirst()) {
                String nombre = cursor.getString(cursor.getColumnIndex(TImagenes.NOMBRE));
                cursor.close();
                return nombre;
            }
            cursor.close();
        } catch(Exception ex) {
            Log.e(TAG,"Error: "+ex.toString());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the images in Orden order. The list is empty if none are linked, and it holds the
     * rows read so far if an exception interrupts the loop.
     */
    public ArrayList<Media> getUrlsImagenesUbicacion(int locID) {
        ArrayList<Media> fotos = new ArrayList<>();
        try {
            String queryString = "SELECT " + TImagenes.NOMBRE
                    + ", " + TImagenes.DESCRIPCION+ ", "+TImagenes.AUTHOR+" FROM " + TImagenes.TABLE_NAME +
                    " INNER JOIN " + TImagenesUbicaciones.TABLE_NAME +
                    " ON " + TImagenesUbicaciones.TABLE_NAME+"."+TImagenesUbicaciones.IMAGEN_ID + " = " + TImagenes.TABLE_NAME+"."+ TImagenes.IMAGEN_ID +
                    " WHERE " + TImagenesUbicaciones.UBICACION_ID + " = " + locID + " ORDER BY " + TImagenesUbicaciones.ORDEN;
            Cursor cursor = db.rawQuery(queryString, null);
            while(cursor.moveToNext()){
                String nombre = cursor.getString(cursor.getColumnIndex(TImagenes.NOMBRE));
                // For example, Nombre "plaza.jpg" becomes the base address followed by
                // "plaza.jpg".
                String url = URL_IMAGENES + nombre;

                // The Autoria text is handed to Media together with the image type and the URL.
                String autoria = cursor.getString(cursor.getColumnIndex(TImagenes.AUTHOR));

                Media media = new Media(Media.MEDIA_TYPE_IMAGE, url, autoria);
                fotos.add(media);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.e(TAG,"Error: "+ex.toString());
            ex.printStackTrace();
        }

        return fotos;
    }

    /**************************************************************************************
     ********************************** GET/SET PROPERTIES ****************************
     ***************************************************************************************/

    public static class TImagenes {
        /**
         * IMAGEN_ID is the join key matched against the link table's ImagenID column.
         */
        public static String TABLE_NAME = "imagenes";

        public static String IMAGEN_ID = "ImagenID";
        public static String NOMBRE = "Nombre";
        public static String DESCRIPCION = "Descripcion";
        public static String AUTHOR = "Autoria";
        public static String WIDTH = "Width";
        public static String HEIGHT = "Height";
    }

}
