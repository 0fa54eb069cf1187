/*
 * Downloads the list of countries with their areas and each area's languages. One class serves
 * three requests, chosen by the constructor: all countries, the areas of one country, or the
 * languages of one area. doInBackground parses a JSON object keyed by country name and keeps only
 * areas that offer at least one of four language codes. When a country was given, it keeps only
 * countries equal to it. onPostExecute then calls whichever listener is set, checking the
 * countries listener first, then areas, then languages.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.models.Area;
import com.norravio.vive.models.Idioma;
import com.norravio.vive.models.Pais;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DescargaPaises extends AsyncTask<Void, Void, ArrayList<Pais>> {
    private static final String TAG = DescargaPaises.class.getSimpleName();

    private Context context;
    private PaisesListener listener;
    private AreasListener listenerAreas;
    /**
     * Set by the second and third constructors; when it is non-null, doInBackground keeps only
     * countries equal to it.
     */
    private Pais paisSeleccionado;
    private IdiomasListener listenerIdiomas;
    private Area areaSeleccionada;

    /**
     * Only listener is set, so onPostExecute delivers the full country list.
     */
    public DescargaPaises(Context context, PaisesListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * onPostExecute delivers the areas of the first returned country, or an empty list when none
     * matched.
     */
    public DescargaPaises(Context context, AreasListener listener, Pais paisSeleccionado) {
        this.context = context;
        this.listenerAreas = listener;
        this.paisSeleccionado = paisSeleccionado;
    }

    /**
     * onPostExecute delivers the languages of every area equal to areaSeleccionada within the
     * selected country.
     */
    public DescargaPaises(Context context, IdiomasListener listener, Pais paisSeleccionado, Area areaSeleccionada) {
        this.context = context;
        this.listenerIdiomas = listener;
        this.paisSeleccionado = paisSeleccionado;
        this.areaSeleccionada = areaSeleccionada;
    }

    @Override
    protected ArrayList<Pais> doInBackground(Void... arg0) {
        ArrayList<Pais> result = new ArrayList<>();

        try {

            // A null response yields an empty list, which still reaches each listener as an empty
            // result rather than an error.
            JSONObject json = Webservice.getPaises(GestorIdiomas.getInstance(context).getIdiomaActual());
            if (json == null) {
                return result;
            }
            // Each key is the country name; its value holds PaisID and the Areas array.
            Iterator iterator = json.keys();
            while(iterator.hasNext()) {
                String paisNombre = (String) iterator.next();
                JSONObject paisJSON = json.getJSONObject(paisNombre);
                // This sits outside the per-country try: a missing or non-numeric PaisID ends the
                // whole loop, and the countries already added are kept.
                String paisId = paisJSON.getString("PaisID");

                Pais pais = new Pais(Integer.parseInt(paisId), paisNombre);
                // Si el pais no tiene areas validas, se descarta y se sigue con el siguiente
                try {
                    // Areas
                    JSONArray areasArray = paisJSON.getJSONArray("Areas");
                    ArrayList<Area> areas = new ArrayList<>();
                    for (int i=0; i<areasArray.length(); i++) {
                        // Each area is parsed in its own try, so one malformed area is skipped
                        // without losing the rest of the country.
                        try {
                            JSONObject areaJSON = areasArray.getJSONObject(i);
                            String areaId = areaJSON.getString("ID");
                            String nombre = areaJSON.getString("Nombre");
                            String nombrePath = areaJSON.getString("NombrePath");
                            JSONObject langJSON = areaJSON.getJSONObject("Lang");
                            // Lang maps language ids to the short codes read into idiomaNombre,
                            // and LangLong maps the same ids to long names; both objects are
                            // required for the area, but each LangLong entry is optional.
                            JSONObject langLongJSON = areaJSON.getJSONObject("LangLong");

                            // Guardamos el area
                            Area area = new Area(Integer.parseInt(areaId), nombre, nombrePath);
                            // Obtenemos todos los idiomas del area

                            ArrayList<Idioma> idiomas = new ArrayList<>();
                            Iterator idiomasIterator = langJSON.keys();
                            while (idiomasIterator.hasNext()) {
                                try {
                                    String idiomaId = (String) idiomasIterator.next();
                                    String idiomaNombre = langJSON.getString(idiomaId);
                                    String idiomaNombreLargo = "";
                                    // A language missing from LangLong gets an empty long name
                                    // instead of being dropped.
                                    if (langLongJSON.has(idiomaId)) {
                                        idiomaNombreLargo = langLongJSON.getString(idiomaId);
                                    }

                                    Idioma idioma = new Idioma(Integer.parseInt(idiomaId), idiomaNombreLargo, idiomaNombre);
                                    Log.i(TAG, "> " + idioma.toString());
                                    // Solo añadimos los que nos interesan (español, inglés, rumano e italiano)
                                    if (idioma.getShortName().equals("es") || idioma.getShortName().equals("en") ||
                                    idioma.getShortName().equals("ro") || idioma.getShortName().equals("it")) {
                                        idiomas.add(idioma);
                                    }
                                } catch (Exception e) {
                                    // El valor key no era un entero
                                }
                            }
                            // Actualizamos el area con los idiomas soportados
                            area.setIdiomas(idiomas);
                            // Guardamos el area si tiene idiomas soportados por la app
                            if (idiomas.size() > 0) {
                                areas.add(area);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    pais.setAreas(areas);

                    // With a requested country, only equal countries are kept; otherwise every
                    // country whose Areas array parsed is kept, even when none of its areas
                    // survived the language filter.
                    if (paisSeleccionado != null) {
                        if (pais.equals(paisSeleccionado)) {
                            result.add(pais);
                        }
                    }
                    if (paisSeleccionado == null) {
                        result.add(pais);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Pais> paises) {
        super.onPostExecute(paises);

        if (paises != null) {
            if (listener != null) {
                listener.paises(paises);
            } else if (listenerAreas != null) {
                // Uses the area list of the first country, which with the filter in doInBackground
                // is the selected one.
                if (paises.size() > 0) {
                    listenerAreas.areas(paises.get(0).getAreas());
                } else {
                    listenerAreas.areas(new ArrayList<Area>());
                }
            } else if (listenerIdiomas != null) {
                if (paises.size() > 0) {
                    // Each area equal to areaSeleccionada triggers its own callback; if none
                    // matches, listenerIdiomas is not called at all.
                    for (Area area : paises.get(0).getAreas()) {
                        if (area.equals(areaSeleccionada)) {
                            listenerIdiomas.idiomas(area.getIdiomas());
                        }
                    }
                } else {
                    listenerIdiomas.idiomas(new ArrayList<Idioma>());
                }
            }
        }
    }
}
