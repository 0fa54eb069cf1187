/*
 * Runs a login request in the background and reports the outcome to a LoginListener on the main
 * thread: startLogin before the request, then endLogin or errorLogin after it. doInBackground
 * stores the user fields of a successful answer in instance fields, and onPostExecute reads them,
 * so the two steps share state through this task object. With a null listener the request still
 * runs but no callback is made.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

/**
 * Params: email, password. On success the user data of the answer goes to endLogin, otherwise
 * the error code goes to errorLogin.
 */
public class LoginAsync extends AsyncTask<String, Void, Integer> {
    private static final String TAG = LoginAsync.class.getSimpleName();

    /**
     * Codes given to errorLogin: the server's 2001 and 2002 are passed on unchanged, and every
     * other failure becomes DEV_ERROR_UNKNOWN.
     */
    public interface LoginListener {
        int DEV_OK = 0;
        int DEV_ERROR_UNKNOWN = -1;
        int DEV_ERROR_EMAIL = 2001;
        int DEV_ERROR_NO_ACTIVADO = 2002;

        void startLogin();

        void endLogin(String cookie, String email, String username, String nombre, String apellidos);

        void errorLogin(int errorNumber);
    }

    private LoginListener listener;

    private String cookie;
    private String email;
    private String username;
    private String nombre;
    private String apellidos;

    /**
     * The context is not kept.
     */
    public LoginAsync(Context context, LoginListener listener) {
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
            JSONObject json = NewWebservice.login(params[0], params[1]);
            if (json != null && json.has("dev")) {
                String dev = json.getString("dev");
                if (dev.equals("ok")) {
                    // The cookie is required: a stored cookie is what marks the session
                    cookie = json.getString("cookie");
                    email = json.optString("email", null);
                    username = json.optString("username", null);
                    nombre = json.optString("nombre", null);
                    apellidos = json.optString("apellidos", null);
                    return LoginListener.DEV_OK;
                } else {
                    // A dev that is neither "ok" nor a number throws NumberFormatException, which
                    // is caught below and ends in a null result; "2002" returns 2002, while "2005"
                    // returns -1.
                    int devInt = Integer.parseInt(dev);
                    if (devInt == LoginListener.DEV_ERROR_EMAIL || devInt == LoginListener.DEV_ERROR_NO_ACTIVADO)
                        return devInt;
                    else
                        return LoginListener.DEV_ERROR_UNKNOWN;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        // Null covers no answer, an answer without dev, a missing cookie and any other exception;
        // onPostExecute turns it into DEV_ERROR_UNKNOWN.
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        if (listener != null) {
            if (result == null)
                listener.errorLogin(LoginListener.DEV_ERROR_UNKNOWN);
            else if (result == LoginListener.DEV_OK)
                listener.endLogin(cookie, email, username, nombre, apellidos);
            else
                listener.errorLogin(result);
        }
    }
}
