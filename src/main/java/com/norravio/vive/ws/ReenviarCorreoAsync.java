/*
 * Asks in the background for the activation mail to be sent again and passes one result code to a
 * ReenviarCorreoListener: startReenvioCorreo before the request, endReenvioCorreo after it.
 */
package com.norravio.vive.ws;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;

/**
 * Params: email. Asks the server to send the account activation mail again.
 */
public class ReenviarCorreoAsync extends AsyncTask<String, Void, Integer> {
    private static final String TAG = ReenviarCorreoAsync.class.getSimpleName();

    /**
     * Result codes: 0 on success, 2301 and 2302 passed on from the server unchanged, -1 for
     * anything else.
     */
    public interface ReenviarCorreoListener {
        int DEV_OK = 0;
        int DEV_ERROR_UNKNOWN = -1;
        int DEV_ERROR_EMAIL_NO_EXISTE = 2301;
        int DEV_ERROR_YA_ACTIVADO = 2302;

        void startReenvioCorreo();

        void endReenvioCorreo(int resultado);
    }

    private ReenviarCorreoListener listener;

    public ReenviarCorreoAsync(ReenviarCorreoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.startReenvioCorreo();
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            return NewWebservice.codigo(NewWebservice.reenviarCorreo(params[0]),
                    ReenviarCorreoListener.DEV_ERROR_EMAIL_NO_EXISTE, ReenviarCorreoListener.DEV_ERROR_YA_ACTIVADO);
        } catch (JSONException e) {
            // Only building the request data can throw here. codigo itself reports network and
            // parse failures as -1, so the listener always gets a non-null code.
            Log.e(TAG, e.toString());
            return ReenviarCorreoListener.DEV_ERROR_UNKNOWN;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.endReenvioCorreo(result);
    }
}
