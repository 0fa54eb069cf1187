package com.norravio.vive.ws;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User calls of the main API. Each one POSTs its data as encrypted JSON in "k", like the POST
 * calls of Webservice, and returns the decrypted answer, or null on error.
 */
public class NewWebservice {

    // Numbered after Webservice.ACTION_LOGIN. The error codes of each call start with its number
    // (login 20xx, registro 21xx, recuperar 22xx, reenviar 23xx).
    private static final String ACTION_REGISTRO = "21";
    private static final String ACTION_RECUPERAR_PASSWORD = "22";
    private static final String ACTION_REENVIAR_CORREO = "23";
    private static final String ACTION_GET_NOTIFICACIONES = "24";
    private static final String ACTION_SAVE_NOTIFICACIONES = "25";

    private final static int STATUS_OK = 200;

    private static final String TAG = NewWebservice.class.getSimpleName();

    public static JSONObject login(String email, String password) throws JSONException {
        JSONObject datos = new JSONObject();
        datos.put("email", email);
        datos.put("password", password);
        return post(Webservice.ACTION_LOGIN, datos);
    }

    public static JSONObject registro(String nombre, String apellidos, String email, String password,
                                      String notificaciones) throws JSONException {
        JSONObject datos = new JSONObject();
        datos.put("nombre", nombre);
        datos.put("apellidos", apellidos);
        datos.put("email", email);
        datos.put("password", password);
        datos.put("notificaciones", notificaciones);
        return post(ACTION_REGISTRO, datos);
    }

    public static JSONObject recuperarPassword(String email) throws JSONException {
        JSONObject datos = new JSONObject();
        datos.put("email", email);
        return post(ACTION_RECUPERAR_PASSWORD, datos);
    }

    public static JSONObject reenviarCorreo(String email) throws JSONException {
        JSONObject datos = new JSONObject();
        datos.put("email", email);
        return post(ACTION_REENVIAR_CORREO, datos);
    }

    public static JSONObject getNotificaciones(String cookie) throws JSONException {
        JSONObject datos = new JSONObject();
        datos.put("cookie", cookie);
        return post(ACTION_GET_NOTIFICACIONES, datos);
    }

    /**
     * areas is the JSON array text of the selected area ids, or null when none was chosen.
     */
    public static JSONObject saveNotificaciones(String cookie, String areas, boolean resumenSemanal,
                                                boolean resumenDiario) throws JSONException {
        JSONObject datos = new JSONObject();
        datos.put("cookie", cookie);
        if (areas != null) {
            datos.put("areas", new JSONArray(areas));
        }
        datos.put("resumen_semanal", resumenSemanal ? 1 : 0);
        datos.put("resumen_diario", resumenDiario ? 1 : 0);
        return post(ACTION_SAVE_NOTIFICACIONES, datos);
    }

    /**
     * The code of an answer's "dev": 0 for "ok", the code itself when it is one of the known ones,
     * else -1 (also for no answer or an unreadable one).
     */
    static int codigo(JSONObject json, int... conocidos) {
        try {
            if (json != null && json.has("dev")) {
                String dev = json.getString("dev");
                if (dev.equals("ok")) {
                    return 0;
                }
                int devInt = Integer.parseInt(dev);
                for (int conocido : conocidos) {
                    if (devInt == conocido) {
                        return devInt;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return -1;
    }

    // Same request and answer encoding as the POST calls of Webservice
    private static JSONObject post(String action, JSONObject datos) {
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            String cifrado = WebserviceAES.AESEncrypt(datos.toString());

            URL url = new URL(Webservice.URL + "/mdownload.php?Action=" + action);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write("k=" + cifrado);
            writer.flush();
            writer.close();
            os.close();
            conn.connect();

            if (conn.getResponseCode() == STATUS_OK) {
                String decrypt = WebserviceAES.AESDecrypt(Webservice.readContent(conn.getInputStream()));
                result = new JSONObject(decrypt);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        return result;
    }
}
