/*
 * Sends the locally stored advertising statistics to a remote endpoint as one encrypted POST
 * parameter and reports success to a listener. doInBackground builds a message from a random
 * 20-character prefix, a fixed token, the JSON array from GestorEstadisticas, the device id, SDK
 * level, model and a type marker. It encrypts the message with AESCrypto and posts it, and
 * onPostExecute passes the boolean on. No request is made when there are no statistics.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dalmevio.eliolib.crypto.AESCrypto;
import com.norravio.vive.ads.GestorEstadisticas;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;

public class EnvioEstadisticas extends AsyncTask<Void, Void, Boolean> {

    private static final String CONST_URL = "http://203.0.113.10/index.php/advertisementapi/sendStat";
    /**
     * Delimiters between the message header fields and between the user data fields respectively.
     */
    private static final String SEPARADOR = "&&&&&";
    private static final String SEPARADOR_2 = "$$$$$";

    private static final String TAG = EnvioEstadisticas.class.getSimpleName();

    private Context context;
    private EstadisticasListener listener;

    private static final String CLAVE_CIFRADO = "ENCRYPTION_KEY_PLACEHOLDER_32_BY";

    public interface EstadisticasListener{
        public void estadisticasEnviadas(boolean todoOk);
    }

    public EnvioEstadisticas(Context c, EstadisticasListener l){
        context = c;
        listener = l;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try {
            // The random prefix makes each plaintext different even when the statistics are
            // identical.
            String texto = getRandomString(20) + SEPARADOR + "API_TOKEN_PLACEHOLDER"+SEPARADOR;
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            int sdk = Build.VERSION.SDK_INT;
            String model = Build.MODEL;
            String tipo = "2";

            JSONArray array = GestorEstadisticas.getInstance(context).getEstadisticas();
            // A null or empty array skips the request and the method returns false.
            if(array != null && array.length() != 0){
                String datosUsuario = array.toString() + SEPARADOR_2 + androidId + SEPARADOR_2 + sdk + SEPARADOR_2 + model + SEPARADOR_2 + tipo;

                String igual = AESCrypto.AESEncrypt(CLAVE_CIFRADO, texto + datosUsuario);

                URL url = new URL(CONST_URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);

                OutputStream outs = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outs, "UTF-8"));
                // The encrypted text is written as the single form field p.
                String parametros = "p="+igual;
                writer.write(parametros);

                writer.flush();
                writer.close();
                outs.close();

                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                // Only HTTP 200 counts as success; any other status or an exception yields false.
                boolean ok = responseCode == HttpURLConnection.HTTP_OK;

                urlConnection.disconnect();

                return ok;
            }

        }catch (Exception e){
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // doInBackground always returns a value, so the listener hears both success and failure.
        if(listener != null && aBoolean != null){
            listener.estadisticasEnviadas(aBoolean);
        }
    }

    /**
     * Builds a string by drawing each character uniformly from the positions of letras, e.g. 20
     * draws for the prefix.
     */
    private String getRandomString(int caracteres){

        Random rand = new Random();
        String letras = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcedefghijklmnopqrstuvwxyz";
        String cadena = "";

        for(int i = 0; i < caracteres; i++)
            cadena = cadena + (letras.charAt(rand.nextInt(letras.length())));

        return cadena;
    }
}
