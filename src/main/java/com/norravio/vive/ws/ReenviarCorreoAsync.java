package com.norravio.vive.ws;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

/**
 * Params: email. Asks the server to send the account activation mail again.
 */
public class ReenviarCorreoAsync extends AsyncTask<String, Void, Integer> {
    private static final String TAG = ReenviarCorreoAsync.class.getSimpleName();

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
            JSONObject json = NewWebservice.reenviarCorreo(params[0]);
            if (json != null && json.has("dev")) {
                String dev = json.getString("dev");
                if (dev.equals("ok")) {
                    return ReenviarCorreoListener.DEV_OK;
                } else {
                    int devInt = Integer.parseInt(dev);
                    if (devInt == ReenviarCorreoListener.DEV_ERROR_EMAIL_NO_EXISTE
                            || devInt == ReenviarCorreoListener.DEV_ERROR_YA_ACTIVADO)
                        return devInt;
                    else
                        return ReenviarCorreoListener.DEV_ERROR_UNKNOWN;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        if (listener != null) {
            if (result != null)
                listener.endReenvioCorreo(result);
            else
                listener.endReenvioCorreo(ReenviarCorreoListener.DEV_ERROR_UNKNOWN);
        }
    }
}
