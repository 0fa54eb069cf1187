/*
 * Downloads the characteristics of one sector for the current area and language and hands them to
 * a listener on the main thread. doInBackground asks Webservice for the data and turns each entry
 * of the car array into a Caracteristica. It attaches to each one the Tag objects built from that
 * entry's Att array. Errors are logged and yield whatever list was built so far.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Tag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Descarga las caracteristicas de un sector del area actual
 *
 */
public class DescargaCaracteristicas extends AsyncTask<Integer, Void, ArrayList<Caracteristica>> {

    private static final String TAG = DescargaCaracteristicas.class.getSimpleName();

    private CaracteristicasDescargadasListener listener;
    private Context context;

    /**
     * context is used only to reach the GestorAreas and GestorIdiomas singletons for the current
     * area and language.
     */
    public DescargaCaracteristicas(Context context, CaracteristicasDescargadasListener listener) {
        this.listener = listener;
        this.context = context;
    }


    @Override
    protected ArrayList<Caracteristica> doInBackground(Integer... integers) {

        ArrayList<Caracteristica> caracteristicas = new ArrayList<Caracteristica>();

        try {
            // Only the first parameter is read, as the sector id; calling execute with no
            // arguments throws here and the task returns an empty list.
            int sector = integers[0];

            JSONObject resp = Webservice.getCaracteristicas(
                    GestorAreas.getInstance(context).getAreaActual(),
                    GestorIdiomas.getInstance(context).getIdiomaActual(),
                    sector);

            // A null response or one without car gives an empty list, not null.
            if (resp != null && resp.has("car")) {
                JSONArray jCaracteristicas = resp.getJSONArray("car");
                for (int i = 0; i < jCaracteristicas.length(); i++) {
                    JSONObject jcar = jCaracteristicas.getJSONObject(i);

                    int caracteristicaId = jcar.getInt("CaracteristicaID");
                    String nombre = jcar.getString("Nombre");
                    int sectorId = jcar.getInt("SectorID");
                    int orden = jcar.getInt("Orden");
                    // HacerAnd is read as a raw int and passed straight to the Caracteristica
                    // constructor.
                    int hacerAnd = jcar.getInt("HacerAnd");
                    Caracteristica caracteristica = new Caracteristica(caracteristicaId, nombre, sectorId, orden, hacerAnd);

                    ArrayList<Tag> tags = new ArrayList<>();
                    if (jcar.has("Att")) {
                        JSONArray jAtt = jcar.getJSONArray("Att");
                        for (int j = 0; j < jAtt.length(); j++) {
                            JSONObject jTt = jAtt.getJSONObject(j);

                            int atributoId = jTt.getInt("AtributoID");
                            String tagNombre = jTt.getString("Tag");
                            int ordenT = jTt.getInt("Orden");
                            int caracteristicaIdT = jTt.getInt("CaracteristicaID");
                            // The last constructor argument is always 0 for downloaded tags.
                            Tag tag = new Tag(atributoId, tagNombre, ordenT, caracteristicaIdT, 0);
                            tags.add(tag);
                        }
                    }

                    // A characteristic without Att still gets an empty tag list, never null.
                    caracteristica.setTags(tags);
                    caracteristicas.add(caracteristica);
                }
            }

        } catch (Exception e) {
            // A failure part way through keeps the characteristics already added, so the listener
            // can receive a partial list.
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        return caracteristicas;
    }

    @Override
    protected void onPostExecute(ArrayList<Caracteristica> caracteristicas) {
        super.onPostExecute(caracteristicas);

        // Listener is optional; the list passed is never null, though it may be empty.
        if (listener != null) {
            listener.caracteristicas(caracteristicas);
        }
    }

    public interface CaracteristicasDescargadasListener {
        void caracteristicas(ArrayList<Caracteristica> caracteristicas);
    }

}
