/*
 * Fetches the sector types for the current area and language from Webservice.getTiposSector in the
 * background and turns each entry of the "sectores" array into a Tag named from the local
 * GestorSectores data. The list goes to the TiposSectorDisponible listener on the UI thread, and
 * it is empty when the response has no "sectores" or the first entry fails.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.models.Area;
import com.norravio.vive.models.Idioma;
import com.norravio.vive.models.Tag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DescargaSectoresDisponibles extends AsyncTask<Void, Void, ArrayList<Tag>> {

    private static final String TAG = DescargaSectoresDisponibles.class.getSimpleName();

    private Context context;

    public interface TiposSectorDisponible {
        public void tiposSector(ArrayList<Tag> tipos);
    }

    private TiposSectorDisponible listener = null;

    public DescargaSectoresDisponibles(Context context, TiposSectorDisponible listener) {
        super();

        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ArrayList<Tag> doInBackground(Void... params) {
        // Errors are only logged, so the returned list holds every Tag built before the failing
        // entry.
        ArrayList<Tag> tiposSectores = new ArrayList<Tag>();

        try {
            Area currentArea = GestorAreas.getInstance(context).getAreaActual();

            Idioma currentLocale = GestorIdiomas.getInstance(context).getIdiomaActual();

            JSONObject jsonObject = Webservice.getTiposSector(currentArea,
                    currentLocale);

            if (jsonObject != null && jsonObject.has("sectores")) {
                JSONArray jsonArray = jsonObject.getJSONArray("sectores");

                for (int i = 0 ; i < jsonArray.length() ; i++) {
                    jsonObject = jsonArray.getJSONObject(i);

                    String id = jsonObject.getString("SectorID");

                    // The id is parsed from the SectorID string and looked up locally; the array
                    // index i is passed as the third argument.
                    Tag tag = new Tag(Integer.parseInt(id),
                            GestorSectores.getInstance(context).getSectorWithId(
                                    context, id).getNombreSector(), i);
                    tiposSectores.add(tag);
                }
            }

        } catch (Exception mfue) {
            Log.e(TAG, "Error: " + mfue.toString());
            mfue.printStackTrace();
        }
        return tiposSectores;
    }

    @Override
    protected void onPostExecute(ArrayList<Tag> result) {
        super.onPostExecute(result);
        // With no listener the result is dropped; a null result is replaced by an empty list, so
        // the callback never receives null.
        if (listener != null) {
            if (result != null) {
                listener.tiposSector(result);
            } else {
                listener.tiposSector(new ArrayList<Tag>());
            }
        }
    }
}
