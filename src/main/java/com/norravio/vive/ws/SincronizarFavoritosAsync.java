/*
 * Sends the favourites of the current area that have not yet been notified to the server, then
 * saves each one again through addFavorite with its flag set to true. The outcome goes to the
 * listener as a boolean on the UI thread. It is true only when the server answered "ok".
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorFavoritos;
import com.norravio.vive.bbdd.GestorUsuario;
import com.norravio.vive.util.UtilConexion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SincronizarFavoritosAsync extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = SincronizarFavoritosAsync.class.getSimpleName();
    private Context context;
    private SincronizarFavoritosListener listener;

    public SincronizarFavoritosAsync(Context context, SincronizarFavoritosListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        List<String> stringList = new ArrayList<>();

        String cookie = GestorUsuario.getCookie(context);
        int area_id = GestorAreas.getInstance(context).getAreaActual().getId();

        // When offline, returns false without reading the database.
        if (!UtilConexion.checkConexion(context)) {
            return false;
        }

        boolean result = false;
        try {
            Cursor cursor = GestorFavoritos.getInstance(context).getFavoritesNotNotifiedFromAreaId(area_id);
            // Collects the UBICACION_ID of each row as a string and logs it.
            while (cursor.moveToNext()) {
                stringList.add(cursor.getString(cursor.getColumnIndex(GestorFavoritos.TFavoritos.UBICACION_ID)));
                Log.i(TAG, cursor.getString(cursor.getColumnIndex(GestorFavoritos.TFavoritos.UBICACION_ID)));
            }

            // An empty list sends no request and returns false. Otherwise the ids are joined with
            // commas, so 12, 7 and 30 become "12,7,30".
            if (stringList.size() > 0) {
                String values = stringList.get(0);
                for (int i = 1; i < stringList.size(); i++) {
                    values += "," + stringList.get(i);
                }

                JSONObject json = Webservice.favortios(cookie, values, "" + area_id, true);
                // Any reply other than "ok", or any exception, leaves the rows as they were and
                // the result false.
                if (json != null && json.has("dev") && json.getString("dev").equals("ok")) {
                    for (int i = 0; i < stringList.size(); i++) {
                        // If an id does not parse, the exception is caught after earlier ids were
                        // already saved, and the result stays false.
                        GestorFavoritos.getInstance(context).addFavorite(Integer.parseInt(stringList.get(i)), area_id, true);
                    }
                    result = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The listener is called without a null check, so the constructor must receive one.
        listener.sincronizacionCompletada(result);
        super.onPostExecute(result);
    }

    public interface SincronizarFavoritosListener {
        void sincronizacionCompletada(boolean result);
    }
}
