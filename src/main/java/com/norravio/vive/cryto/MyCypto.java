/*
 * Builds encrypted request tokens for a download server and fetches data from it with
 * HttpURLConnection. sincronizarConServidor comes first: it posts to the server, decrypts the
 * reply and returns the t, a and h values that getFicheros and getUrlDescargaFichero then put into
 * their query strings. Each query is AES-encrypted with SimpleCrypto, made URL-friendly and sent
 * as the single k parameter. Failures come back as null, or as a map holding only an "error" key
 * when the server answers 409.
 */
package com.norravio.vive.cryto;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.norravio.vive.bbdd.GestorAreas;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCypto {

    private final static String TAG = MyCypto.class.getSimpleName();
    private final static String ACTUAL_VERSION = "2";


    /**
     * Returns the lowercase hex MD5 of the string's UTF-8 bytes, always 32 characters; both
     * checked exceptions are rethrown unchecked.
     */
    public static String md5(String string) {

        byte[] hash;

        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Integer.toHexString drops leading zeros, so byte 0x0A alone would give "a"; the
            // extra "0" keeps every byte at two digits, giving "0a".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    public static String getUrlDescargaFichero(HashMap<String, String> params, String f){
        Log.w(TAG,"getUrlDescargaFichero: "+f);

        String query;

        // params is expected to be the map from sincronizarConServidor; a missing key is printed
        // as "null" in the query.
        query = "t="+params.get("t")+"&a="+params.get("a")+"&f="+f+"&h="+params.get("h");

        String k = "";

        try {
            k = SimpleCrypto.AESEncrypt(query);
            // Base64 '=' and '+' are swapped for '_' and '-' before URL encoding, and
            // sincronizarConServidor reverses the same swap on replies. Base64.DEFAULT output can
            // hold line breaks, which URLEncoder then percent-encodes.
            k = k.replace("=","_").replace("+","-");
            k = URLEncoder.encode(k, "UTF-8");

        }
        catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return  "http://www.downloads.example/download.php?k="+k;

    }

    /**
     * A p of -1 leaves the p parameter out; any other value adds it, e.g. p=2 and
     * ultimaActualizacion=100 give "...&i=100&p=2&v=2". The parsed JSON is returned only on HTTP
     * 200; a 409, any other code or any exception gives null.
     */
    public static JSONObject getFicheros(HashMap<String, String> params, int p, int ultimaActualizacion){

        String query;

        if (p == -1 ) {
            query= "t=" + params.get("t")+"&a=" + params.get("a") + "&h=" + params.get("h") + "&i=" + ultimaActualizacion;
        }
        else
            query="t="+params.get("t")+"&a="+params.get("a")+"&h="+params.get("h")+"&i="+ultimaActualizacion+"&p="+p;

        query+="&v="+ACTUAL_VERSION;

        Log.i(TAG, "LLamando con: " + query);

        String k = "";
        String response ="";
        JSONObject json = null;

        HttpURLConnection urlConnection = null;

        try {

            // Encriptamos m varaible k
            k = SimpleCrypto.AESEncrypt(query);
            k = k.replace("=","_").replace("+","-");

            // Above Gingerbread the calling thread's StrictMode policy is set to permit
            // everything, so the blocking connection below can run on whatever thread calls this
            // method.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            k = URLEncoder.encode(k, "UTF-8");
            URL url = new URL("http://www.downloads.example/download.php?k=" + k);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                StringBuffer buffer = new StringBuffer();

                String line = "";
                // readLine strips the line breaks, so the whole body is joined into one string
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();

                response = buffer.toString();

                // A body that is not a JSON object makes this throw; the catch below then leaves
                // json null.
                json = new JSONObject(response);

            }
            else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_CONFLICT){
                Log.e(TAG,"Ojoooooooooo");
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            // Runs on every path, including after exceptions, so the connection is always
            // released.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return json;
    }

    /**
     * Posts with no body, sending only the version in the URL. On 200 the reply is decrypted into
     * a JSON array whose first element carries the server time s in seconds, and that value feeds
     * all three returned keys.
     */
    public static HashMap<String,String> sincronizarConServidor(Context c) {


        HttpURLConnection urlConnection = null;

        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            URL url = new URL("http://www.downloads.example/download.php?v="+ACTUAL_VERSION);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.connect();

            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK){

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer();

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();

                String production = buffer.toString();
                // Undoes the '_' and '-' swap used for outgoing tokens so Base64 decoding gets its
                // usual '=' and '+' back.
                production = production.replace("_", "=").replace("-","+");
                String respuesta = SimpleCrypto.AESDecrypt(production);

                JSONArray jsonArray = new JSONArray(respuesta);

                JSONObject jsonObject = jsonArray.getJSONObject(0);

                // h is the MD5 of the server time rendered with this fixed pattern, using the
                // device's default time zone and locale as SimpleDateFormat does.
                SimpleDateFormat formatter = new SimpleDateFormat("dd-ss-yyyy MM:ss:dd");

                // se multiplica por 1000 el parametro s que contiene los segundos
                int s =jsonObject.getInt("s");

                // The cast to long comes before the multiply, so the millisecond value cannot
                // overflow int: 3,000,000 s gives 3,000,000,000 ms, above the int range.
                String f =  md5(formatter.format(new Date((long)s*1000)));
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("t",""+s);
                // The area id comes from GestorAreas' current area at the time of the call.
                params.put("a",""+ GestorAreas.getInstance(c).getAreaActual().getId());
                params.put("h",f);

                return params;
            }
            else if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_CONFLICT){
                // A 409 yields a map with only "error" set to "409" instead of t, a and h, so
                // callers must check for that key before building queries.
                HashMap<String, String> mensaje = new HashMap<String, String>();
                mensaje.put("error","409");
                return mensaje;
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        // Reached for any status other than 200 or 409, or after an exception.
        return null;

    }


}
