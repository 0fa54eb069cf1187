/*
 * Asks the web service whether one location has offers or agenda events and reports the answer as
 * two flags to a listener. doInBackground starts both "ofertas" and "agenda" at false, so a
 * network or parse failure still yields a complete map with both false. onPostExecute passes the
 * map on without checking whether the caller is still alive.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.models.UbicacionData;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckEventosOfertas extends AsyncTask<UbicacionData, Void, HashMap<String, Boolean>> {

    private static final String TAG = CheckEventosOfertas.class.getSimpleName();

    private Context context;
    private EventosOfertasListener listener;

    public CheckEventosOfertas(Context context, EventosOfertasListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected HashMap<String, Boolean> doInBackground(UbicacionData... ubicacionDatas) {

        HashMap<String, Boolean> resultadoHashMap = new HashMap<>();
        // Defaults guarantee both keys exist even when the request or parsing fails part way.
        resultadoHashMap.put("ofertas", false);
        resultadoHashMap.put("agenda", false);

        try {

            // Only the first UbicacionData is used; its sector and location id select the record.
            UbicacionData ubi = ubicacionDatas[0];


            JSONObject objetoJSON = Webservice.getEventosOfertasFromDetalleUbicacion(GestorAreas.getInstance(context).getAreaActual(), GestorIdiomas.getInstance(context).getIdiomaActual(), ubi.sector, ubi.ubicacionId);

            // A null response throws here and is caught, leaving both flags false.
            JSONArray array = objetoJSON.getJSONArray("ubi");

            if (array.length()  > 0) {
                // Only the first element of "ubi" is examined.
                JSONObject obj = array.getJSONObject(0);

                if (obj.has("Ofertas")) {
                    JSONArray ofertasArray = obj.getJSONArray("Ofertas");

                    // Offers count as present whenever the array has at least one entry, whatever
                    // its contents.
                    if (ofertasArray.length() > 0) {
                        resultadoHashMap.put("ofertas", true);
                    }
                }

                if (obj.has("Agendas")) {
                    // Agendas is a numeric flag; only the value 1 sets the agenda flag.
                    if (obj.getInt("Agendas") == 1) {
                        resultadoHashMap.put("agenda", true);
                    }
                }

            }

        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        return resultadoHashMap;
    }

    @Override
    protected void onPostExecute(HashMap<String, Boolean> resultado) {
        super.onPostExecute(resultado);
        if(listener != null) {
            listener.eventosOfertas(resultado);
        }
    }

    public interface EventosOfertasListener {
        void eventosOfertas(HashMap<String, Boolean> resultado);
    }
}
