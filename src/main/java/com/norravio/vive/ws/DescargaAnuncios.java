/*
 * Fetches advertisements in the background and registers them, grouped by screen, with the
 * GestorAnuncios singleton. doInBackground joins three parts with SEPARADOR: a random 20-character
 * string, a fixed key and the current timestamp. It encrypts the result with AESCrypto and POSTs
 * it as the form field p. A 200 response is read as a JSON array of screen entries, each holding
 * its own list of ads. onPostExecute then notifies the listener without passing any data, so
 * callers read the ads from GestorAnuncios.
 */
package com.norravio.vive.ws;

import android.os.AsyncTask;
import android.util.Log;

import com.dalmevio.eliolib.crypto.AESCrypto;
import com.dalmevio.eliolib.date.UtilDate;
import com.norravio.vive.ads.Anuncio;
import com.norravio.vive.ads.GestorAnuncios;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Descarga los anuncios de vive
 *
 */
public class DescargaAnuncios extends AsyncTask<Void, Void, Void> {

    private static final String CONST_URL = "http://203.0.113.1/index.php/advertisementapi/get";
    private static final String CLAVE_CIFRADO = "ENCRYPTION_KEY_PLACEHOLDER_32_BY";
    private static final String SEPARADOR = "&&&&&";

    private static final String TAG = DescargaAnuncios.class.getSimpleName();
    /**
     * May be null; onPostExecute then skips the callback.
     */
    private AnunciosListener listener;

    public DescargaAnuncios(AnunciosListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            // The random prefix and the timestamp, to the second, make the plaintext differ
            // between calls even though the key part is fixed.
            String cad = getRandomString(20) + SEPARADOR
                    + "YOUR_API_KEY" + SEPARADOR
                    + UtilDate.getTextFromDateWithFormat(new Date(), "yyyy-MM-dd HH:mm:ss");

            String textoCifrado = AESCrypto.AESEncrypt(CLAVE_CIFRADO, cad);

            URL url = new URL(CONST_URL);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            // The ciphertext is the only field in the request body, which is written as UTF-8
            // before the response is requested.
            String param = "p=" + textoCifrado;
            writer.write(param);
            writer.flush();
            writer.close();
            os.close();

            connection.connect();

            // Any other status leaves GestorAnuncios unchanged; the connection is still
            // disconnected below and the listener still fires.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Read data sent from server
                InputStream input = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));

                StringBuffer buffer = new StringBuffer();
                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();

                String result = buffer.toString();

                // Expects a top-level array; each element pairs a Screen identifier with its
                // Anuncios array.
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String pantallas = jsonObject.getString("Screen");
                    JSONArray anun = jsonObject.getJSONArray("Anuncios");

                    ArrayList<Anuncio> lanu = new ArrayList<Anuncio>();

                    for (int j = 0; j < anun.length(); j++) {

                        JSONObject jsonAnun = anun.getJSONObject(j);

                        Anuncio anuncio = new Anuncio();
                        anuncio.setId(jsonAnun.getInt("AdvertisementID"));
                        anuncio.setTipoId(jsonAnun.getInt("AdvertisementTypeID"));
                        anuncio.setImage(jsonAnun.getString("Image"));
                        anuncio.setNombre(jsonAnun.getString("Name"));
                        anuncio.setUrl(jsonAnun.getString("Url"));
                        // Time arrives as an integer and is stored as its decimal text, e.g. 15
                        // becomes "15".
                        anuncio.setTime("" + jsonAnun.getInt("Time"));

                        lanu.add(anuncio);
                    }
                    // Called once per screen entry, so a response listing the same Screen twice
                    // calls addAnunciosToPantallaId twice for it.
                    GestorAnuncios.getInstance().addAnunciosToPantallaId(pantallas, lanu);
                }

            }

            connection.disconnect();

        } catch (Exception e) {
            // Network, encryption and JSON errors all end here; ads already registered for earlier
            // screens stay in GestorAnuncios, and onPostExecute still runs.
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground, whether or not the download succeeded.
        super.onPostExecute(result);

        if (listener != null) {
            listener.anunciosDescargados();
        }
    }

    /**
     * Builds size characters, each picked with Random.nextInt from the concatenated upper-case,
     * digit and lower-case pool; size 0 gives an empty string.
     */
    private String getRandomString(int size) {
        String CHAR_LOWER = "abcedefghijklmnopqrstuvwxyz";
        String CHAR_UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String NUMBER = "0123456789";

        String DATA_FOR_RANDOM_STRING = CHAR_UPPER + NUMBER + CHAR_LOWER;
        Random random = new Random();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {

            char[] symbols = DATA_FOR_RANDOM_STRING.toCharArray();
            char c = symbols[random.nextInt(symbols.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Callback fired once when the task completes; it carries no data, so receivers query
     * GestorAnuncios.
     */
    public interface AnunciosListener {
        void anunciosDescargados();
    }
}
