/*
 * Stores favourite locations in the favoritos table of DBHelperLocal's database, each row linking
 * a location id to an area id with a notified flag. The table definition lives here, and
 * DBHelperLocal runs it on create and upgrade. Every method catches and logs its own exceptions.
 * The query methods hand back open cursors that the caller must close, or null after a failure.
 */
package com.norravio.vive.bbdd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GestorFavoritos {

    /**
     * Instance field with no reload method, so the handle stays open for the life of the
     * singleton.
     */
    private SQLiteDatabase db;
    private static GestorFavoritos instance;

    private static final String TAG = GestorFavoritos.class.getSimpleName();

    public static class TFavoritos {
        public static String TABLE_NAME = "favoritos";
        public static String _ID = "_id";
        public static String UBICACION_ID = "UbicacionId";
        public static String AREA_ID = "areaId";
        public static String NOTIFICADO = "notificado";
        /**
         * The id columns are TEXT, so integers inserted by addFavorite are stored as text,
         * matching the string arguments used in the WHERE clauses.
         */
        public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +_ID+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+
                UBICACION_ID+" TEXT,"+
                AREA_ID+" TEXT,"+
                NOTIFICADO+" INTEGER);";
        public static final String DROP_TABLE = "DROP TABLE IF EXISTS "+TABLE_NAME;
    }



    // CONSTRUCTOR

    private GestorFavoritos(Context c){
        db = DBHelperLocal.getInstance(c).getWritableDatabase();
    }

    public static GestorFavoritos getInstance(Context c) {
        if(instance == null) {
            instance = new GestorFavoritos(c);
        }
        return instance;
    }

    public boolean isFavorite(int UbicacionId){

        try{

            String selection = TFavoritos.UBICACION_ID + " = ?";
            String[] selectionArgs = {""+UbicacionId};

            Cursor c = db.query(TFavoritos.TABLE_NAME, //Nombre de la tabla
                    null,          //Columnas a devolver
                    selection,     //Condicion WHERE
                    selectionArgs,        //Argumentos variables de la clausula WHERE
                    null,        //Agrupar con GROUP BY
                    null,        //Condicion HAVING
                    null);       //Columnas para ordenar


            // Any matching row counts, so duplicates from repeated addFavorite calls still give
            // true.
            boolean esFavorito = c.getCount() > 0;
            c.close();
            return esFavorito;
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * There is no duplicate check, so calling this twice for the same location inserts two rows.
     */
    public void addFavorite(int idUbicacion, int idArea, boolean notificado){

        try{
            ContentValues values = new ContentValues();
            values.put(TFavoritos.UBICACION_ID, idUbicacion);
            values.put(TFavoritos.AREA_ID, idArea);

            // Stored as 1 or 0, and getFavoritesNotNotifiedFromAreaId selects the 0 rows.
            if (notificado) {
                values.put(TFavoritos.NOTIFICADO, 1);
            }else{
                values.put(TFavoritos.NOTIFICADO, 0);
            }
            // insert reports a failed write by returning -1 instead of throwing, so such a failure
            // never reaches the catch below.
            db.insert(TFavoritos.TABLE_NAME, null, values);

        }catch (Exception ex){
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    public void removeFavorite(int idUbicacion){

        try{

            String selection = TFavoritos.UBICACION_ID + " = ?";
            String[] selectionArgs = {""+idUbicacion};

            // Deletes every row for that location, duplicates included, whatever its area.
            db.delete(TFavoritos.TABLE_NAME, selection, selectionArgs);

        }catch (Exception ex){
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    public void removeAllFavoritesFromAreaId(int idArea){

        try{
            // Clears the whole area in one statement, and an area with no rows deletes nothing.
            String selection = TFavoritos.AREA_ID + " = ?";
            String[] selectionArgs = {""+idArea};
            db.delete(TFavoritos.TABLE_NAME, selection, selectionArgs);

        }catch (Exception ex){
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    public void removeAllFavorites(){

        try{
            // A null where clause deletes every row in the table.
            db.delete(TFavoritos.TABLE_NAME, null, null);

        }catch (Exception ex){
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    public Cursor getAllFavoritesFromAreaId(int idArea){

        try{
            String selection = TFavoritos.AREA_ID + " = ?";
            String[] selectionArgs = {""+idArea};

            Cursor c = db.query(TFavoritos.TABLE_NAME, //Nombre de la tabla
                    null,          //Columnas a devolver
                    selection,     //Condicion WHERE
                    selectionArgs,        //Argumentos variables de la clausula WHERE
                    null,        //Agrupar con GROUP BY
                    null,        //Condicion HAVING
                    null);       //Columnas para ordenar

            // The caller owns this cursor and must close it.
            return c;
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }

        return null;
    }

    public Cursor getFavoritesNotNotifiedFromAreaId(int idArea){

        try{
            // NOTIFICADO has INTEGER affinity, so SQLite compares the bound text "0" as the number
            // 0, which matches rows saved with notificado false.
            String selection = TFavoritos.AREA_ID + " = ? AND "+TFavoritos.NOTIFICADO + " = ?";
            String[] selectionArgs = {""+idArea, "0"};

            Cursor c = db.query(TFavoritos.TABLE_NAME, //Nombre de la tabla
                    null,          //Columnas a devolver
                    selection,     //Condicion WHERE
                    selectionArgs,        //Argumentos variables de la clausula WHERE
                    null,        //Agrupar con GROUP BY
                    null,        //Condicion HAVING
                    null);       //Columnas para ordenar

            // The caller must close this cursor. A null return means the query threw.
            return c;
        }catch (Exception ex){
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }

        return null;
    }
}
