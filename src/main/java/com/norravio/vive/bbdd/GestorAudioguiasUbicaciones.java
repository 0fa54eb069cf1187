/*
 * Reads the audio guides for a location from the audioguide table of the database opened through
 * DBHelper2, turning each row into a Media of audioguide type. The handle is a static field that
 * reload closes while dropping the cached instance, so getInstance must be called again afterwards
 * to reopen it.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norravio.vive.models.Media;

import java.util.ArrayList;

public class GestorAudioguiasUbicaciones {

    private static SQLiteDatabase db;
    private static GestorAudioguiasUbicaciones instance;

    private static final String TAG = GestorAudioguiasUbicaciones.class.getSimpleName();

    public static class TAudioguiasUbicaciones {
        public static String TABLE_NAME = "audioguide";
        public static String UBICACION_ID = "UbicacionID";
        public static String AUDIOGUIA_ID = "AudioGuideID";
        public static String URL = "Url";
        public static String TITULO = "Titulo";
        public static String AUTOR = "Autor";
        public static String ORDEN = "Orden";
    }

    private GestorAudioguiasUbicaciones(Context c){
        // Always uses the DBHelper2 database, whatever the online setting.
        db = DBHelper2.getInstance(c).getWritableDatabase();
    }

    public static GestorAudioguiasUbicaciones getInstance(Context c) {
        if(instance == null) {
            instance = new GestorAudioguiasUbicaciones(c);
        }
        return instance;
    }

    public static void reload(){
        instance = null;
        if (db != null) {
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    public ArrayList<Media> getAudioguiasUbicacion(int ubicacionId){

        ArrayList<Media> audios = new ArrayList<>();
        try {
            // ubicacionId is an int, so only digits are joined into the WHERE clause. Rows come
            // back sorted by Orden, which sets the order of the returned list.
            String query = "SELECT " + TAudioguiasUbicaciones.UBICACION_ID + ", " +
                    TAudioguiasUbicaciones.AUDIOGUIA_ID + ", " +
                    TAudioguiasUbicaciones.URL + ", " +
                    TAudioguiasUbicaciones.TITULO + ", " +
                    TAudioguiasUbicaciones.AUTOR +
                    " FROM " + TAudioguiasUbicaciones.TABLE_NAME +
                    " WHERE " + TAudioguiasUbicaciones.UBICACION_ID + " = " + ubicacionId +
                    " ORDER BY " + TAudioguiasUbicaciones.ORDEN;

            Cursor c = db.rawQuery(query, null);

            // A location with no guides skips the loop and yields an empty list.
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex(TAudioguiasUbicaciones.URL));
                String uId = c.getString(c.getColumnIndex(TAudioguiasUbicaciones.UBICACION_ID));
                String autor = c.getString(c.getColumnIndex(TAudioguiasUbicaciones.AUTOR));
                String titulo = c.getString(c.getColumnIndex(TAudioguiasUbicaciones.TITULO));

                Log.i(TAG, "Ubicarion:" + uId + " Url:" +url);

                Media audio = new Media(Media.MEDIA_TYPE_AUDIOGUIA, url, autor, titulo);
                audios.add(audio);
            }
            c.close();
        }catch (Exception ex){
            Log.e(TAG, "Error: "+ex.toString());
            ex.printStackTrace();
        }
        return audios;
    }
}
