/*
 * Loads the event types for the current language from Webservice.getTiposEventos in the
 * background, parses each "AgdTypes" entry into a TipoEvento with a numeric id, colour and icon
 * id, and hands the list to the TiposEventosListener on the UI thread.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.models.Idioma;
import com.norravio.vive.models.TipoEvento;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DescargaTiposCalendario extends AsyncTask<Void, Void, ArrayList<TipoEvento>> {

    private static final String TAG = DescargaTiposCalendario.class.getSimpleName();

    private Context context;

    /**
     * Receives the parsed types in onPostExecute, on the UI thread.
     */
    public interface TiposEventosListener {
        public void tiposEventos(ArrayList<TipoEvento> tipos);
    }

    private TiposEventosListener listener = null;

    public DescargaTiposCalendario(Context context, TiposEventosListener listener) {
        super();

        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ArrayList<TipoEvento> doInBackground(Void... params) {
        // Returned even after an error, holding the types parsed before the failure.
        ArrayList<TipoEvento> tiposEventos = new ArrayList<TipoEvento>();

        try {
            // A null response, or one without "AgdTypes", throws before the loop, and the catch
            // below then leaves the list empty.
            JSONObject jsonObject = null;

	        	// Obtenemos el idioma actual
		    	Idioma idioma = GestorIdiomas.getInstance(context).getIdiomaActual();

		    	// Obtenemos la lista de tipos de eventos
		        jsonObject = Webservice.getTiposEventos(idioma);

            // Obtenemos el array de tipos de eventos
            JSONArray jsonArray = jsonObject.getJSONArray("AgdTypes");

            for (int i = 0; i < jsonArray.length(); i++) {

                // Obtenemos el objeto que esta en una posicion del array
                JSONObject job = jsonArray.getJSONObject(i);

                // Extraemos la informacion del objeto
                String agendaTipoId = job.getString("AgendaTipoID");
                String nombre = job.getString("NombreTipoAgenda");
                String color = job.getString("Color");
                String tagIcon = job.getString("TagIconID");

                TipoEvento tipoEvento = new TipoEvento();
                // All four fields are read as strings and parsed as decimal ints, so Color must
                // arrive as a plain number; any field that cannot be parsed ends the loop with the
                // earlier types kept.
                tipoEvento.setAgendaTipoId(Integer.parseInt(agendaTipoId));
                tipoEvento.setNombre(nombre);
                tipoEvento.setColor(Integer.parseInt(color));
                tipoEvento.setTagIconId(Integer.parseInt(tagIcon));

		        tiposEventos.add(tipoEvento);
            }
        } catch (Exception mfue) {
            Log.e(TAG, "Error: " + mfue.toString());
            mfue.printStackTrace();
        }
        return tiposEventos;
    }

    @Override
    protected void onPostExecute(ArrayList<TipoEvento> result) {
        super.onPostExecute(result);
        // Without a listener the list is dropped; otherwise the callback always gets a non-null
        // list.
        if (listener != null) {
            if (result != null) {
                listener.tiposEventos(result);
            } else {
                listener.tiposEventos(new ArrayList<TipoEvento>());
            }
        }
    }
}
