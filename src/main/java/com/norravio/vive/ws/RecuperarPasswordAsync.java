/*
 * Sends a password recovery request in the background and gives a RecuperarPasswordListener a
 * single result code: startRecuperarPassword before the request, endRecuperarPassword with the
 * code after it.
 */
package com.norravio.vive.ws;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;

/**
 * Params: email. Asks the server to send the password recovery mail.
 */
public class RecuperarPasswordAsync extends AsyncTask<String, Void, Integer> {
    private static final String TAG = RecuperarPasswordAsync.class.getSimpleName();

    /**
     * Success and failure share one callback here, and the code is 0, 2201, 2202 or -1.
     */
    public interface RecuperarPasswordListener {
        int DEV_OK = 0;
        int DEV_ERROR_UNKNOWN = -1;
        int DEV_ERROR_EMAIL_NO_EXISTE = 2201;
        int DEV_ERROR_NO_ACTIVADO = 2202;

        void startRecuperarPassword();

        void endRecuperarPassword(int resultado);
    }

    private RecuperarPasswordListener listener;

    public RecuperarPasswordAsync(RecuperarPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.startRecuperarPassword();
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            // codigo maps "ok" to 0 and keeps 2201 and 2202. Any other code, no answer or an
            // unreadable one becomes -1, so the result is never null.
            return NewWebservice.codigo(NewWebservice.recuperarPassword(params[0]),
                    RecuperarPasswordListener.DEV_ERROR_EMAIL_NO_EXISTE, RecuperarPasswordListener.DEV_ERROR_NO_ACTIVADO);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return RecuperarPasswordListener.DEV_ERROR_UNKNOWN;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.endRecuperarPassword(result);
    }
}
