/*
 * Runs a text search against the web service off the main thread, turns each JSON result into an
 * Ubicacion, then hands the list to a BusquedaListener on the UI thread. doInBackground takes the
 * query plus an optional latitude and longitude, adds the current area id and language code, and
 * builds the list. onPostExecute delivers the list only while the activity held weakly is alive
 * and not finishing. An exception at any point ends the work and returns whatever results were
 * already collected, so a bad entry truncates the list rather than failing the search.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.BaseActivity;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.util.UtilImagen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusquedaGeneralAsync extends AsyncTask<String, Void, ArrayList<Ubicacion>> {

    private static final String TAG = BusquedaGeneralAsync.class.getSimpleName();

    private Context context;
    private BusquedaListener listener;
    /**
     * Checked before delivery so the result never reaches a destroyed or finishing screen; the
     * strong context field is what the background lookups use.
     */
    private WeakReference<BaseActivity> weakRef;

    public BusquedaGeneralAsync(BaseActivity context, BusquedaListener listener) {
        this.context = context;
        this.weakRef = new WeakReference<BaseActivity>(context);
        this.listener = listener;
    }

    @Override
    protected ArrayList<Ubicacion> doInBackground(String... strings) {

        ArrayList<Ubicacion> resultado = new ArrayList<>();

        try {

            // The query is required; with no arguments the index error is caught and an empty list
            // is returned.
            String qry = strings[0];

            // Latitude and longitude stay empty when not passed, which later marks every distance
            // as unknown.
            String lat = "";
            if (strings.length > 1) {
                lat = strings[1];
            }
            String lng = "";
            if (strings.length > 2) {
                lng = strings[2];
            }

            JSONObject objetoJSON = Webservice.buscar(qry, GestorAreas.getInstance(context).getAreaActual().getId() + "", lat, lng, GestorIdiomas.getInstance(context).getIdiomaActual().getLangCode() + "");


            // A null response gives an empty list, not an error.
            if (objetoJSON != null) {
                JSONArray resultados = objetoJSON.getJSONArray("resultados");
                for (int i = 0; i < resultados.length(); i++) {
                    JSONObject ubiObj = resultados.getJSONObject(i);

                    String ubiID = ubiObj.getString("UbiID");
                    String nombre = ubiObj.getString("Nombre");


                    // UbiID arrives as text and must parse as an int, otherwise this and all later
                    // results are dropped.
                    Ubicacion ubi = new Ubicacion(Integer.parseInt(ubiID), nombre);
                    String tempLat = ubiObj.getString("Lat");
                    String templn = ubiObj.getString("Lng");
                    ubi.setGpsLat(tempLat);
                    ubi.setGpsLong(templn);

                    if (ubiObj.has("RecH")) {
                        if (ubiObj.getString("RecH").equals("1")) {
                            // A flag of "1" stamps the entry as recommended until one hour from
                            // now, e.g. now + 3,600,000 ms, computed as a long before the string
                            // concatenation.
                            ubi.setRecomendadoHasta(System.currentTimeMillis() + 1000 * 60 * 60 + "");
                        } else {
                            // Any other value clears the mark; when the key is absent the setter
                            // is not called at all.
                            ubi.setRecomendadoHasta("");
                        }
                    }

                    if (ubiObj.has("DecH")) {
                        // Same one-hour window as the recommended flag, applied to the featured
                        // mark.
                        if (ubiObj.getString("DecH").equals("1")) {
                            ubi.setDestacadoHasta(System.currentTimeMillis() + 1000 * 60 * 60 + "");
                        } else {
                            ubi.setDestacadoHasta("");
                        }
                    }

                    if (ubiObj.has("Img")) {
                        String img = ubiObj.getString("Img");
                        // The server sends only a file name, so the image base URL is prefixed
                        // here.
                        ubi.setUrlImage(UtilImagen.URL_IMG + img);
                    }

                    // The server returns the distance in radians; scale by the Earth's mean radius in metres
                    if (ubiObj.has("Dst") && lat.length() > 0 && lng.length() > 0) {
                        // Example: a Dst of "0.001" becomes 0.001 × 6371009 ≈ 6371 metres.
                        ubi.setDistancia(Float.parseFloat(ubiObj.getString("Dst")) * 6371009);
                    } else {
                        // Minus one marks the distance as unknown, either because the server sent
                        // none or because no position was given.
                        ubi.setDistancia(-1);
                    }

                    if (ubiObj.has("Sector")){
                        int sectorID = ubiObj.getInt("Sector");

                        ubi.setSectorid(sectorID);

                        // The sector comes from local storage by id, and its colour is copied onto
                        // the location alongside the sector object.
                        Sectores sector = GestorSectores.getInstance(context).getSectorWithId(context,sectorID+"");
                        int idColor = sector.getColor();
                        ubi.setSectorColor(idColor);
                        ubi.setSector(sector);
                    }

                    resultado.add(ubi);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

        return resultado;
    }

    @Override
    protected void onPostExecute(ArrayList<Ubicacion> ubicacions) {
        // Delivery is skipped silently when the activity is gone or finishing, so the listener
        // never touches a dead screen.
        if (weakRef != null) {
            BaseActivity context = weakRef.get();
            if (context == null || context.isFinishing()) {
                    return;
            } else {
                if (listener != null) {
                    listener.resultBusqueda(ubicacions);
                }
            }
        } else {
            if (listener != null) {
                listener.resultBusqueda(ubicacions);
            }
        }

    }

    /**
     * Receives the search results on the UI thread, possibly an empty list after an error.
     */
    public interface BusquedaListener {
        void resultBusqueda(ArrayList<Ubicacion> ubicacions);
    }
}
