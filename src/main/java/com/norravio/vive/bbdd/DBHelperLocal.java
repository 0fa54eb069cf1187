/*
 * Owns the locally created database db_local.db through one cached instance. onCreate builds the
 * estadisticas table and the favoritos table defined in GestorFavoritos, while onUpgrade only adds
 * favoritos. GestorFavoritos reads and writes through this helper.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class DBHelperLocal extends SQLiteOpenHelper {

    private static final String TAG = DBHelperLocal.class.getName();
    private static DBHelperLocal instance;

    private static final String DB_NAME =  "db_local.db";
    /**
     * Raising this number makes Android call onUpgrade on an existing file. A new install gets
     * both tables straight from onCreate at version 4.
     */
    private static final int DB_VERSION = 4;

    public static final String TABLE_STATISTICS =  "estadisticas";

    public static class TStatistics{
        public static final String _ID = BaseColumns._ID;
        public static final String ADVERTISEMENT_ID = "advertisement_id";
        public static final String SCREEN = "screen";
        public static final String TIME = "time";
        public static final String TYPE = "type";
        /**
         * There is no IF NOT EXISTS here, so this statement fails if the table is already present,
         * and it runs only from onCreate.
         */
        public static final String CREATE_TABLE = "CREATE TABLE "+TABLE_STATISTICS+" (" +
                _ID+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
                ADVERTISEMENT_ID+" TEXT, "+
                SCREEN+" TEXT, "+
                TIME+" TEXT, "+
                TYPE+" TEXT" +
                ");";
    }




    public static DBHelperLocal getInstance(final Context c)
    {
        if (instance == null) {
            instance = new DBHelperLocal(c);
        }

        return instance;
    }

    private DBHelperLocal(final Context contexto) {
        super(contexto,DB_NAME,null,DB_VERSION);
        Log.i(TAG, "CREAMOS DBHELPER");
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // A read-only handle cannot run CREATE TABLE, so a writable one is fetched in that case.
        SQLiteDatabase dbAux = (db.isReadOnly()) ? this.getWritableDatabase() : db;

		/*
			TABLAS A CREAR AQUI
    	*/
        // ESTA ES LA TABLA OJO NO BORRAR POR FAVOR!!!
        dbAux.execSQL(TStatistics.CREATE_TABLE);

        dbAux.execSQL(GestorFavoritos.TFavoritos.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        // Brings databases created before the favorites table existed up to date. One that has it
        // already keeps it.
        if(newVersion > oldVersion)
        {
            SQLiteDatabase dbAux = (db.isReadOnly()) ? this.getWritableDatabase() : db;
            Log.i(TAG, "Actualizamos DB: "+DB_NAME + " o: " + oldVersion + " - " + newVersion);

            // The favoritos statement uses IF NOT EXISTS, so any upgrade, say from 1 to 4 or from
            // 3 to 4, leaves an existing table untouched. The estadisticas table is not created on
            // this path.
            dbAux.execSQL(GestorFavoritos.TFavoritos.CREATE_TABLE);
        }
    }
}
