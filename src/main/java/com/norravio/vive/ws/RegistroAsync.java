/*
 * Runs a registration request in the background and turns the server's "dev" field into one of the
 * listener's integer codes. onPreExecute calls startLogin, doInBackground calls
 * NewWebservice.registro and maps the reply, and onPostExecute passes the code to endLogin, using
 * DEV_ERROR_UNKNOWN when the background step returned null.
 */
package com.norravio.vive.ws;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

public class RegistroAsync extends AsyncTask<String, Void, Integer> {
    private static final String TAG = RegistroAsync.class.getSimpleName();

    /**
     * Codes passed to endLogin; 2101 and 2102 match the numeric "dev" values the server returns.
     */
    public interface RegistroListener {
        int DEV_OK = 0;
        int DEV_ERROR_UNKNOWN = -1;
        int DEV_ERROR_EMAIL_YA_EN_USO = 2101;
        int DEV_ERROR_NOMBRE_USUARIO_YA_EN_USO = 2102;

        void startLogin();

        void endLogin(int dev);
    }

    private RegistroListener listener;

    public RegistroAsync(RegistroListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.startLogin();
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {

            // The arguments are, in order, email, password, name, surnames and notifications.
            // Index 4 is read whenever the task runs, so fewer than five arguments throws inside
            // the try, which yields null and therefore DEV_ERROR_UNKNOWN.
            String email = params[0];
            String password = params[1];
            String nombre = params.length > 2 ? params[2] : null;
            String apellidos = params.length > 3 ? params[3] : null;
            String notificaciones = params[4];

            JSONObject json = NewWebservice.registro(nombre, apellidos, email, password, notificaciones);
            // A null reply or one without "dev" falls through to return null.
            if (json != null && json.has("dev")) {
                String dev = json.getString("dev");
                if (dev.equals("ok")) {
                    return RegistroListener.DEV_OK;
                } else {
                    try {
                        // A numeric value other than 2101 or 2102 maps to DEV_ERROR_UNKNOWN. A
                        // value that is not a number fails to parse and is logged, and the method
                        // then returns null.
                        int devInt = Integer.parseInt(dev);
                        if (devInt == RegistroListener.DEV_ERROR_EMAIL_YA_EN_USO)
                            return RegistroListener.DEV_ERROR_EMAIL_YA_EN_USO;
                        else if (devInt == RegistroListener.DEV_ERROR_NOMBRE_USUARIO_YA_EN_USO)
                            return RegistroListener.DEV_ERROR_NOMBRE_USUARIO_YA_EN_USO;
                        else
                            return RegistroListener.DEV_ERROR_UNKNOWN;
                    } catch (Exception ex) {
                        Log.e(TAG, ex.toString());
                    }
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

        // The listener may be null, in which case the result is dropped.
        if (listener != null) {
            if (result != null)
                listener.endLogin(result);
            else
                listener.endLogin(RegistroListener.DEV_ERROR_UNKNOWN);
        }
    }
}
