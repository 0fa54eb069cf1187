package com.norravio.vive.other;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.calnetro.simpleKML.KMLParser;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norravio.vive.models.RutaKMLData;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the sector's KML files in the background and draws their lines and polygons on the map.
 */
public class CargarRutasAsync extends AsyncTask<RutaKMLData, Void, ArrayList<Object>> {
    private static final String TAG = CargarRutasAsync.class.getSimpleName();
    private GoogleMap mapa;
    private Activity activity;

    // The context is not needed: the files are read by absolute path.
    public CargarRutasAsync(Context context, GoogleMap mapa, Activity activity) {
        this.mapa = mapa;
        this.activity = activity;
    }

    @Override
    protected ArrayList<Object> doInBackground(RutaKMLData... params) {
        RutaKMLData datos = params[0];
        ArrayList<Object> result = new ArrayList<Object>();

        // index.kml: everything in it
        if (existe(datos.getRutaIndex())) {
            result.addAll(cargar(datos.getRutaIndex(), null));
        }

        // tag.kml: only the placemarks named like the selected tags, and only when there is a selection
        if (datos.getTagsSeleccionados() != null && existe(datos.getRutaTag())) {
            result.addAll(cargar(datos.getRutaTag(), datos.getTagsSeleccionados()));
        }

        // ubicaciones.kml: only the placemark of the location shown
        if (existe(datos.getRutaUbicaciones())) {
            ArrayList<String> nombres = new ArrayList<String>();
            nombres.add(datos.getNombreUbicacion());
            result.addAll(cargar(datos.getRutaUbicaciones(), nombres));
        }

        return result;
    }

    @Override
    protected void onPostExecute(ArrayList<Object> result) {
        if (activity.isFinishing()) {
            return;
        }
        for (Object o : result) {
            if (o instanceof PolylineOptions) {
                mapa.addPolyline((PolylineOptions) o);
            } else if (o instanceof PolygonOptions) {
                mapa.addPolygon((PolygonOptions) o);
            }
        }
    }

    private static boolean existe(String ruta) {
        return ruta != null && ruta.length() > 0 && new File(ruta).exists();
    }

    /** Lines and polygons of one file, all of them when filtros is null; empty if the file cannot be read. */
    private static ArrayList<Object> cargar(String ruta, ArrayList<String> filtros) {
        try {
            KMLParser parser = new KMLParser(ruta);
            parser.parse();
            if (filtros == null) {
                return parser.pintarPlacemark();
            }
            return parser.pintarPlacemark(filtros);
        } catch (Exception e) {
            // parse() only logs its errors, so a broken file fails here
            Log.e(TAG, ruta + ": " + e.toString());
            return new ArrayList<Object>();
        }
    }
}
