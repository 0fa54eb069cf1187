/*
 * Fetches places near the device's location, optionally leaving one place out. It builds an
 * Ubicacion for each JSON entry and resolves each entry's sector and colour through
 * GestorSectores. doInBackground returns an empty list without any request when no location is
 * supplied. Otherwise it reads the current area and language, chooses the excluding or plain
 * request by whether an excluded id was given, and maps the "ubi" array. onPostExecute forwards
 * the list to the listener unless the activity has gone or is finishing. A failure while fetching
 * or parsing returns the places built up to that point.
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
import com.norravio.vive.models.Tag;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.models.UbicacionData;
import com.norravio.vive.util.UtilImagen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DescargaUbicacionesCercaDeAsync extends AsyncTask<UbicacionData, Void, ArrayList<Ubicacion>> {

    private static final String TAG = DescargaUbicacionesCercaDeAsync.class.getSimpleName();

    private WeakReference<BaseActivity> weakRef;

    private UbicacionesCercaDeDescargadasListener listener;
    private Context context;
    /**
     * Sent with the request to restrict results to the chosen sectors.
     */
    private ArrayList<Tag> sectoresSeleccionados;
    /**
     * Null when built with the first constructor, which selects the non-excluding request.
     */
    private String ubicacionExcluidaID;

    public interface UbicacionesCercaDeDescargadasListener {
        void ubicaciones(ArrayList<Ubicacion> list);
    }

    public DescargaUbicacionesCercaDeAsync(Context c, UbicacionesCercaDeDescargadasListener l, ArrayList<Tag> sectoresSeleccionados, BaseActivity activity){
        context = c;
        listener = l;
        this.sectoresSeleccionados = sectoresSeleccionados;

        weakRef = new WeakReference<BaseActivity>(activity);
    }

    public DescargaUbicacionesCercaDeAsync(Context c, UbicacionesCercaDeDescargadasListener l, ArrayList<Tag> sectoresSeleccionados, String idExcluida, BaseActivity activity){
        context = c;
        listener = l;
        this.ubicacionExcluidaID = idExcluida;
        this.sectoresSeleccionados = sectoresSeleccionados;

        weakRef = new WeakReference<BaseActivity>(activity);
    }

    @Override
    protected ArrayList<Ubicacion> doInBackground(UbicacionData... arg) {

        ArrayList<Ubicacion> ubicaciones = new ArrayList<Ubicacion>();

        try{

            UbicacionData data = arg[0];

            // Without a location no request is made and the empty list is returned.
            if(data.location != null){

                JSONObject response = null;

                // A non-null id switches to the call that also sends the place to exclude.
                if(ubicacionExcluidaID != null){
                    response = Webservice.getUbicacionesCercaDeExcluyendo(
                            GestorAreas.getInstance(context).getAreaActual(),
                            GestorIdiomas.getInstance(context).getIdiomaActual(),
                            data.location.getLatitude()+"",
                            data.location.getLongitude()+"",
                            ubicacionExcluidaID,
                            sectoresSeleccionados);
                }else{
                    response = Webservice.getUbicacionesCercaDe(
                            GestorAreas.getInstance(context).getAreaActual(),
                            GestorIdiomas.getInstance(context).getIdiomaActual(),
                            data.location.getLatitude()+"",
                            data.location.getLongitude()+"",
                            sectoresSeleccionados);
                }

                // A missing "ubi" field or a null response throws and is caught below, leaving the
                // list empty.
                JSONArray listado = response.getJSONArray("ubi");

                for (int i = 0; i < listado.length(); i++) {
                    JSONObject ubicacion = listado.getJSONObject(i);

                    // Any missing field among these six throws and stops the loop, discarding the
                    // remaining entries.
                    String idUbicacion = ubicacion.getString("ID");
                    String nombre = ubicacion.getString("Nombre");
                    String lat = ubicacion.getString("Lat");
                    String lng = ubicacion.getString("Lng");
                    String recHasta = ubicacion.getString("RecH");
                    String decHasta = ubicacion.getString("DecH");

                    // Only the first image and the first "Listado" value are used; absent ones
                    // leave empty strings, so the image URL may be just the prefix.
                    String imgUrl = "";
                    if (ubicacion.has("imgs")) {
                        JSONArray imagenes = ubicacion.getJSONArray("imgs");

                        if (imagenes != null && imagenes.length() > 0) {
                            JSONObject img = imagenes.getJSONObject(0);

                            if (img.has("Img")) {
                                imgUrl = img.getString("Img");
                            }
                        }
                    }

                    String estrellas = "";
                    if (ubicacion.has("Listado")) {
                        JSONArray ests = ubicacion.getJSONArray("Listado");

                        if (ests != null && ests.length() > 0) {
                            estrellas = ests.getString(0);
                        }
                    }

                    // The id must parse as an integer, or the loop stops here.
                    Ubicacion ubi = new Ubicacion(Integer.parseInt(idUbicacion), nombre);
                    ubi.setGpsLat(lat);
                    ubi.setGpsLong(lng);

                    // The location check always holds inside this branch, so only Dst matters;
                    // e.g. Dst "0.002" gives about 12,742 metres.
                    if (ubicacion.has("Dst") && data.location != null) {
                        String distancia = ubicacion.getString("Dst");

                        // Distancia angular multiplicada por el radio de la Tierra en metros
                        float distanciaMetros = Float.parseFloat(distancia) * 6.371009E06F;
                        ubi.setDistancia(distanciaMetros);
                    } else {
                        // -1 marks an entry without a Dst field.
                        ubi.setDistancia(-1);
                    }

                    ubi.setUrlImage(UtilImagen.URL_IMG + imgUrl);
                    ubi.setIconEstrellas(estrellas);

                    // Here the sector comes from each entry rather than from the caller. Its
                    // colour and object are looked up locally by the id as a string, and entries
                    // without Sector keep their defaults.
                    if (ubicacion.has("Sector")) {
                        int idSector = ubicacion.getInt("Sector");
                        ubi.setSectorid(idSector);

                        Sectores sector = GestorSectores.getInstance(context).getSectorWithId(context, idSector+"");
                        ubi.setSectorColor(sector.getColor());
                        ubi.setSector(sector);
                    }

                    // Flag "1" stores the current epoch milliseconds plus one hour as a string;
                    // e.g. 5,000 becomes "3605000", and anything else stores an empty string.
                    if (recHasta.equals("1")) {
                        // ++ una hora
                        Long recomendadoHasta = System.currentTimeMillis() + 3600000 * 1;
                        ubi.setRecomendadoHasta("" + recomendadoHasta);
                    } else {
                        ubi.setRecomendadoHasta("");
                    }

                    if (decHasta.equals("1")) {
                        // ++ una hora
                        Long destacadoHasta = System.currentTimeMillis() + 3600000 * 1;
                        ubi.setDestacadoHasta("" + destacadoHasta);
                    } else {
                        ubi.setDestacadoHasta("");
                    }

                    // Info is copied only if present and not JSON null.
                    if (ubicacion.has("Info")) {
                        if (!ubicacion.isNull("Info")) {
                            ubi.setInformacion(ubicacion.getString("Info"));
                        }
                    }

                    ubicaciones.add(ubi);
                }

                // Returns from inside the try once every entry is parsed; the final return covers
                // the no-location and error paths.
                return ubicaciones;
            }

        }catch (Exception e){
            // The error is logged and the partially filled list falls through to the return below.
            Log.e(TAG, "Error: "+e.toString());

            e.printStackTrace();
        }

        return ubicaciones;
    }

    @Override
    protected void onPostExecute(ArrayList<Ubicacion> ubicaciones) {
        // No listener call if the activity was collected or is finishing; both constructors set
        // this reference.
        if(weakRef != null && (weakRef.get() == null  || weakRef.get().isFinishing()))
            return;

        // The listener receives the list even when empty.
        if(listener != null){
            listener.ubicaciones(ubicaciones);
        }
    }
}
