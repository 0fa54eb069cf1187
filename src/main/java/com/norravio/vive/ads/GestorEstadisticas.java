package com.norravio.vive.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norravio.vive.bbdd.DBHelperLocal;
import com.norravio.vive.bbdd.DBHelperLocal.TStatistics;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ad impressions and clicks, kept in the local database until EnvioEstadisticas sends them.
 */
public class GestorEstadisticas {

    public static final String TIPO_IMPRESION = "1";
    public static final String TIPO_CLICK = "2";

    private SQLiteDatabase db;
    private static GestorEstadisticas instance;

    private static final String TAG = GestorEstadisticas.class.getSimpleName();

    private GestorEstadisticas(Context c) {
        db = DBHelperLocal.getInstance(c).getWritableDatabase();
    }

    public static synchronized GestorEstadisticas getInstance(Context c) {
        if (instance == null) {
            instance = new GestorEstadisticas(c);
        }
        return instance;
    }

    /**
     * Stores one event (TIPO_IMPRESION or TIPO_CLICK) of the ad on the screen, at the current time.
     */
    public void addEstadistica(int anuncioId, String pantalla, String tipo) {
        try {
            ContentValues values = new ContentValues();
            values.put(TStatistics.ADVERTISEMENT_ID, "" + anuncioId);
            values.put(TStatistics.SCREEN, pantalla);
            values.put(TStatistics.TIME, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            values.put(TStatistics.TYPE, tipo);
            db.insert(DBHelperLocal.TABLE_STATISTICS, null, values);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * One object per stored row, keyed by column name, all values as text. Null on error.
     */
    public JSONArray getEstadisticas() {
        try {
            JSONArray array = new JSONArray();
            Cursor c = db.query(DBHelperLocal.TABLE_STATISTICS, null, null, null, null, null, TStatistics._ID);
            while (c.moveToNext()) {
                JSONObject fila = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    fila.put(c.getColumnName(i), c.getString(i));
                }
                array.put(fila);
            }
            c.close();
            return array;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes every stored row; meant for after a successful send.
     */
    public void clearEstadisticas() {
        try {
            db.delete(DBHelperLocal.TABLE_STATISTICS, null, null);
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        }
    }
}
