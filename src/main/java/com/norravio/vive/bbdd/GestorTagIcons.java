/*
 * Resolves tag icon ids to image file names from the tagicons table, and to full paths under the
 * current area's folder. The singleton stores the database from GestorConfiguracion.getDatabase in
 * a static field, which reload closes. getURLImagenWithID builds on getNameImagenTagWithID, and
 * GestorSectores calls getNameImagenTagWithID to assemble sector icon paths.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norravio.vive.other.SD;

public class GestorTagIcons {


    /**************************************************************************************
     *********************************** DEFINICIÓN *************************************
     ***************************************************************************************/

    private static final String TAG = GestorTagIcons.class.getSimpleName();

    // Singleton
    private static GestorTagIcons instance = null;
    private static SQLiteDatabase db = null;

    /**************************************************************************************
     *********************************** CONSTRUCTOR ***********************************
     ***************************************************************************************/

    private GestorTagIcons(Context context) {
        // Assigns the shared static db on each new instance, so a getInstance call after reload
        // replaces the closed reference.
        db = GestorConfiguracion.getInstance(context).getDatabase(context);
    }

    /**************************************************************************************
     ************************************ SINGLETON ************************************
     ***************************************************************************************/

    public static GestorTagIcons getInstance(Context context) {
        if(instance == null) {
            instance = new GestorTagIcons(context);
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
     ******************************** FUNCIONES ESPECIFICAS *********************************
     ***************************************************************************************/

    public String getNameImagenTagWithID(int tagID) {
        // Returns the Name of the matching row. It returns an empty string when no row matches or
        // the query throws, so callers joining it onto a folder path still get a string.
        try {
            // SELECT * FROM tagicons WHERE TagIconID = tagID
            String whereClause = TTagIcons.TAG_ICON_ID + " = ?";
            String[] whereArgs = { tagID+"" };
            Cursor cursor = db.query(TTagIcons.TABLE_NAME, null, whereClause, whereArgs, null, null, null, null);
            if(cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex(TTagIcons.NAME));
                cursor.close();
                return name;
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG,"Error: "+e.toString());
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Requires GestorAreas to have a current area. For example, ruta "R/", area "centro" and Name
     * "bus.png" give "R/centro/bus.png". An unknown tag gives the area folder path ending in "/".
     */
    public String getURLImagenWithID(Context context, int tagID) {
        // Always replaced below, so the empty value is never returned.
        String imagenURL = "";

        String ruta = SD.getRUTA(context);
        String areaPath = GestorAreas.getInstance(context).getAreaActual().getNombreNormalizado();

        imagenURL = ruta + areaPath + "/" + getNameImagenTagWithID(tagID);

        return imagenURL;
    }

    /**************************************************************************************
     ********************************** GET/SET PROPERTIES ****************************
     ***************************************************************************************/

    public static class TTagIcons {
        /**
         * TagIconID is the lookup key, and Name is the file name joined onto the area folder.
         */
        public static String TABLE_NAME = "tagicons";
        public static String TAG_ICON_ID = "TagIconID";
        public static String _ID = "_id";
        public static String NAME = "Name";
    }

}
