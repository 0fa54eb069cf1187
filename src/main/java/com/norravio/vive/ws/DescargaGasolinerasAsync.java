/*
 * Downloads filling stations for the current area and for a fuel named by its localized display
 * text, keeping only those near a given location. doInBackground maps the fuel name to a numeric
 * code and fetches the JSON array through Webservice.getGasolineras. It then fills a Gasolinera
 * from each element, picks an icon from the station name, and measures its distance with
 * UtilElioLocation.distanceBetween. Only stations whose distance is below 20000 are kept.
 * onPostExecute hands the list built so far to the listener, even after a failure.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.dalmevio.eliolib.ubicacion.UtilElioLocation;
import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.models.Gasolinera;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DescargaGasolinerasAsync extends AsyncTask<String, Void, ArrayList<Gasolinera>> {

    /**
     * Fuel codes sent to Webservice.getGasolineras; the sequence skips 4 and 5.
     */
    private static final int GASOLINA_95 = 0;
    private static final int GASOLINA_98 = 1;
    private static final int GASOLEO_A = 2;
    private static final int NUEVO_GASOLEO_A = 3;
    private static final int BIODIESEL = 6;

    private static final String TAG = DescargaGasolinerasAsync.class.getSimpleName();

    public interface GasolinerasListener {
        void gasolinerasDescargadas(ArrayList<Gasolinera> gasolineras);
    }

    private Context context;
    private GasolinerasListener listener;
    /**
     * May be null; in that case no station is ever added, so the listener always receives an empty
     * list.
     */
    private Location currentLocation;

    public DescargaGasolinerasAsync(Context context, GasolinerasListener listener, Location currentLocation) {
        this.context = context;
        this.listener = listener;
        this.currentLocation = currentLocation;
    }

    @Override
    protected ArrayList<Gasolinera> doInBackground(String... params) {
        ArrayList<Gasolinera> gasolineras = new ArrayList<>();

        try {
            // Obtenemos el tipo de combustible
            int tipoCombustible = -1;
            // Only params[0] is read and compared with the app's localized strings, so the caller
            // must pass one of those exact texts. Any other name returns an empty list before any
            // network call.
            String combustibleNombre = params[0];
            if (combustibleNombre.equals(context.getString(R.string.comb_g95))) {
                tipoCombustible = GASOLINA_95;
            } else if (combustibleNombre.equals(context.getString(R.string.comb_g98))) {
                tipoCombustible = GASOLINA_98;
            } else if (combustibleNombre.equals(context.getString(R.string.comb_gAut))) {
                tipoCombustible = GASOLEO_A;
            } else if (combustibleNombre.equals(context.getString(R.string.comb_ngAut))) {
                tipoCombustible = NUEVO_GASOLEO_A;
            } else if (combustibleNombre.equals(context.getString(R.string.comb_bio))) {
                tipoCombustible = BIODIESEL;
            }
            if (tipoCombustible == -1) {
                return gasolineras;
            }
            
            // From here on, any exception, such as a network or JSON error, stops the loop, and
            // the stations added so far are still returned.
            JSONArray gasolinerasJSON = Webservice.getGasolineras(GestorAreas.getInstance(context).getAreaActual(), tipoCombustible);
            for (int i=0; i<gasolinerasJSON.length(); i++) {
                JSONObject gasolineraJSON = gasolinerasJSON.getJSONObject(i);

                Gasolinera gasolinera = new Gasolinera();
                // Every field is optional; an absent key leaves that field of the Gasolinera
                // unset.
                if (gasolineraJSON.has("Lat")) {
                    gasolinera.setGpsLat(gasolineraJSON.getString("Lat"));
                }
                if (gasolineraJSON.has("Lng")) {
                    gasolinera.setGpsLon(gasolineraJSON.getString("Lng"));
                }
                if (gasolineraJSON.has("Nombre")) {
                    gasolinera.setNombre(gasolineraJSON.getString("Nombre"));
                }
                if (gasolineraJSON.has("Precio")) {
                    gasolinera.setPrecio(gasolineraJSON.getString("Precio"));
                }
                if (gasolineraJSON.has("Horario")) {
                    gasolinera.setHorario(gasolineraJSON.getString("Horario"));
                }

                // The lower-cased name is matched by substring, and the first hit wins. The
                // two-word names are checked before the single word they contain, and the
                // two-letter substring is tested after all longer names. A name with no known
                // match gets the generic pin icon.
                if (gasolinera.getNombre().toLowerCase().contains("repsol")) {
                    gasolinera.setIcon(R.drawable.repsol);
                } else if (gasolinera.getNombre().toLowerCase().contains("cepsa")) {
                    gasolinera.setIcon(R.drawable.cepsa);
                } else if (gasolinera.getNombre().toLowerCase().contains("eroski")) {
                    gasolinera.setIcon(R.drawable.eroski);
                } else if (gasolinera.getNombre().toLowerCase().contains("campsa express")) {
                    gasolinera.setIcon(R.drawable.campsa_express);
                } else if (gasolinera.getNombre().toLowerCase().contains("campsa petronor")) {
                    gasolinera.setIcon(R.drawable.campsa_petronor);
                } else if (gasolinera.getNombre().toLowerCase().contains("campsa")) {
                    gasolinera.setIcon(R.drawable.campsa);
                } else if (gasolinera.getNombre().toLowerCase().contains("carrefour")) {
                    gasolinera.setIcon(R.drawable.carrefour);
                } else if (gasolinera.getNombre().toLowerCase().contains("galp")) {
                    gasolinera.setIcon(R.drawable.galp);
                } else if (gasolinera.getNombre().toLowerCase().contains("petronor")) {
                    gasolinera.setIcon(R.drawable.petronor);
                } else if (gasolinera.getNombre().toLowerCase().contains("shell")) {
                    gasolinera.setIcon(R.drawable.shell);
                } else if (gasolinera.getNombre().toLowerCase().contains("bp")) {
                    gasolinera.setIcon(R.drawable.bp);
                } else {
                    gasolinera.setIcon(R.drawable.pin_gasolinera);
                }

                if (currentLocation != null) {
                    // The current coordinates are turned into strings because distanceBetween
                    // takes text. The station's coordinates are passed first, exactly as read from
                    // the JSON.
                    String latOrigen = "" + currentLocation.getLatitude();
                    String lngOrigen = "" + currentLocation.getLongitude();

                    String latDestino = gasolinera.getGpsLat();
                    String lngDestino = gasolinera.getGpsLon();

                    float distancia = UtilElioLocation.distanceBetween(latDestino, lngDestino, latOrigen, lngOrigen);

                    // Only stations strictly below 20000 are stored, and only those get their
                    // distance set; any other station is discarded.
                    if (distancia < 20000) {
                        gasolinera.setDistancia(distancia);

                        gasolineras.add(gasolinera);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        return gasolineras;
    }

    @Override
    protected void onPostExecute(ArrayList<Gasolinera> gasolineras) {
        super.onPostExecute(gasolineras);

        // The list is never null here, though it may be empty.
        if (listener != null) {
            listener.gasolinerasDescargadas(gasolineras);
        }
    }
}
