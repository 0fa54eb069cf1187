/*
 * Looks up a town name by id in the poblacion table. The singleton stores DBHelper2's writable
 * database in a static field, and getPoblacionNombreFromId queries through it. reload clears the
 * instance and closes that database, so a later getInstance call reopens it through the
 * constructor. The table's column names are kept private to this class.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GestorPoblacion {

    /**************************************************************************************
     *********************************** DEFINICIÓN *************************************
     ***************************************************************************************/

    private static final String TAG = GestorPoblacion.class.getSimpleName();

    // Singleton
    private static GestorPoblacion instance = null;
    private static SQLiteDatabase db = null;

    /**************************************************************************************
     *********************************** CONSTRUCTOR ***********************************
     ***************************************************************************************/

    private GestorPoblacion(Context context) {
        // Runs only from getInstance, so the static db is set when the first instance is built and
        // again after each reload.
        db = DBHelper2.getInstance(context).getWritableDatabase();
    }

    /**************************************************************************************
     ************************************ SINGLETON ************************************
     ***************************************************************************************/

    public static GestorPoblacion getInstance(Context context) {
        if(instance == null) {
            instance = new GestorPoblacion(context);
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

    public String getPoblacionNombreFromId(int polID) {
        // Returns the PoblacionNombre of the first matching row. It returns an empty string both
        // when no row matches and when the query throws, so callers cannot tell a missing town
        // from an error by the result alone.
        try {
            String selection = TPoblacion.POBLACION_ID + " =?";
            // query binds selection arguments as strings, so the int is converted here: 12 becomes
            // "12".
            String[] whereArgs = { polID+"" };
            Cursor cursor = db.query(TPoblacion.TABLE_NAME, null, selection, whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                String result = cursor.getString(cursor.getColumnIndex(TPoblacion.NOMBRE));
                cursor.close();
                return result;
            }
            cursor.close();

        } catch(Exception e) {
            Log.e(TAG,e.toString());
            e.printStackTrace();
        }
        return "";
    }

    /**************************************************************************************
     ********************************** GET/SET PROPERTIES ****************************
     ***************************************************************************************/

    private static class TPoblacion {
        /**
         * Private, so no other class can reach these names. NOMBRE maps to the PoblacionNombre
         * column.
         */
        public static String TABLE_NAME = "poblacion";

        public static String POBLACION_ID = "PoblacionID";
        public static String NOMBRE = "PoblacionNombre";
    }

}
