/*
 * Provides a sector's RSS feed rows as a raw Cursor. The constructor takes its database from
 * GestorConfiguracion.getDatabase rather than DBHelper2 and keeps it in a static field that reload
 * closes. getRSS only builds and runs the query. Reading and closing the returned cursor is left
 * to the caller.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GestorRSS {

    /**************************************************************************************
     *********************************** DEFINICIÓN *************************************
     ***************************************************************************************/

    // Singleton
    private static GestorRSS instance = null;
    private static SQLiteDatabase db = null;

    /**************************************************************************************
     *********************************** CONSTRUCTOR ***********************************
     ***************************************************************************************/

    private GestorRSS(Context context) {
        // Set once per instance, and again when getInstance runs after reload.
        db = GestorConfiguracion.getInstance(context).getDatabase(context);
    }

    /**************************************************************************************
     ************************************ SINGLETON ************************************
     ***************************************************************************************/

    public static GestorRSS getInstance(Context context) {
        if(instance == null) {
            instance = new GestorRSS(context);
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

    public Cursor getRSS(int sectorID) {
        // SELECT RssID/_id, SectorID, Url, Orden, Name, IconID FROM rss WHERE SectorID = sectorID
        String selection = TRss.SECTOR_ID + " = ?";
        // The sector id is bound as text, so sector 4 becomes "4".
        String[] whereArgs = {sectorID+""};
        // RssID is aliased to _id because Android's CursorAdapter classes require a column with
        // that name.
        String[] projection = {TRss.RSS_ID+" as "+TRss._ID, TRss.SECTOR_ID, TRss.URL, TRss.ORDEN, TRss.NAME, TRss.ICON_ID};
        // No ORDER BY is given, so rows come back in SQLite's order rather than by Orden. Nothing
        // is caught, so query errors reach the caller.
        Cursor cursor = db.query(TRss.TABLE_NAME, projection, selection, whereArgs, null, null, null, null);
        return cursor;
    }

    /**************************************************************************************
     ********************************** GET/SET PROPERTIES ****************************
     ***************************************************************************************/

    public static class TRss {
        /**
         * _ID is only the alias used in getRSS's projection, not a stored column.
         */
        public static String TABLE_NAME = "rss";
        public static String RSS_ID = "RssID";
        public static String _ID = "_id";
        public static String SECTOR_ID = "SectorID";
        public static String NAME = "Name";
        public static String URL = "Url";
        public static String ORDEN = "Orden";
        public static String ICON_ID = "IconID";
    }

}
