/*
 * Fetches the user's notifications in the background with the stored cookie and hands the JSON
 * reply to the listener on the UI thread. The listener receives null when there is no connection
 * or the request throws.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.bbdd.GestorUsuario;
import com.norravio.vive.util.UtilConexion;

import org.json.JSONObject;

public class SincronizarNotificacionesAsync extends AsyncTask<Void, Void, JSONObject> {
    private static final String TAG = SincronizarNotificacionesAsync.class.getSimpleName();
    private Context context;
    private SincronizarNotificacionesListener listener;

    public SincronizarNotificacionesAsync(Context context, SincronizarNotificacionesListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;

        // Offline, the request is skipped and the listener receives null.
        if (!UtilConexion.checkConexion(context)) {
            return result;
        }

        try {
            result = NewWebservice.getNotificaciones(GestorUsuario.getCookie(context));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The listener is not null-checked and must also handle a null result.
        listener.sincronizacionCompletada(result);
        super.onPostExecute(result);
    }

    public interface SincronizarNotificacionesListener {
        void sincronizacionCompletada(JSONObject result);
    }
}
