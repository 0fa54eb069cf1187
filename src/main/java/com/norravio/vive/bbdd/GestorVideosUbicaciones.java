/*
 * Reads the ordered video list for one location from a local SQLite table and turns each row into
 * a video Media item. One shared instance holds a writable database taken from DBHelper2. reload
 * drops that instance and closes the database, so the next getInstance call opens a new one.
 * TVideosUbicaciones holds the table and column names the query is built from.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norravio.vive.models.Media;

import java.util.ArrayList;

public class GestorVideosUbicaciones {

    private static final String TAG = GestorVideosUbicaciones.class.getSimpleName();
    /**
     * Static so that the static reload can close it; only the constructor assigns it.
     */
    private static SQLiteDatabase db;
    private static GestorVideosUbicaciones instance;

    private GestorVideosUbicaciones(Context context){
        db = DBHelper2.getInstance(context).getWritableDatabase();
    }

    public static GestorVideosUbicaciones getInstance(Context context) {
        if (instance == null) {
            instance = new GestorVideosUbicaciones(context);
        }

        return instance;
    }

    /**
     * The instance is cleared before the database is closed, so the next getInstance call builds a
     * new instance and reopens the database through DBHelper2.
     */
    public static void reload(){
        instance = null;
        if (db != null && db.isOpen()){
            db.close();
        }
    }

    public ArrayList<Media> getUrlsVideosUbicacion(int id){
        ArrayList<Media> videos = new ArrayList<Media>();
        try {
            // Rows are sorted by the Orden column, so the returned list keeps that order. The id
            // is written straight into the SQL text.
            String selectQuery = "SELECT " + TVideosUbicaciones.UBICACION_ID + ", "+ TVideosUbicaciones.ID_YOUTUBE+ " FROM " + TVideosUbicaciones.TABLE_NAME + " WHERE " + TVideosUbicaciones.UBICACION_ID + " = " + id +" ORDER BY "+TVideosUbicaciones.ORDEN;
            Cursor c = db.rawQuery(selectQuery, null);
            while (c.moveToNext()) {
                String ytid = c.getString(c.getColumnIndex(TVideosUbicaciones.ID_YOUTUBE));
                String ubicacionid = c.getString(c.getColumnIndex(TVideosUbicaciones.UBICACION_ID));
                Log.i(TAG,"Ubicarion:"+ubicacionid+" Url:"+ytid);
                // Only the YouTube id is kept in the Media item; the location column is read just
                // for the log line.
                videos.add(new Media(Media.MEDIA_TYPE_VIDEO, ytid, null));
            }
            c.close();
        }
        catch (Exception e){
            // On any failure the error is logged and the list gathered so far is returned, so the
            // result is never null but may be empty or partial.
            Log.e(TAG,"Error: "+e.toString());
            e.printStackTrace();
        }
        return videos;
    }


    public static class TVideosUbicaciones{

        public static String TABLE_NAME = "ubicacionesvideo";
        public static String UBICACION_ID = "UbicacionID";
        public static String ID_YOUTUBE = "IDYoutube";
        public static String ORDEN = "Orden";


    }

}
