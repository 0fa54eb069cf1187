/*
 * Downloads the offers for the current area and language, and can keep only those of one location.
 * doInBackground fetches the JSON through Webservice.getOfertas, builds an Oferta from each entry
 * of the "ofertas" array, and filters by the location id given at construction. onPostExecute
 * hands the resulting list, never null, to the listener on the UI thread.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.models.Oferta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DescargaOfertasAsync extends AsyncTask<Void, Void, ArrayList<Oferta>> {

    private static final String TAG = DescargaOfertasAsync.class.getSimpleName();
    private Context context;
    private OfertasDescargadasListener listener;
    /**
     * -1 means no filter; any other value keeps only offers whose UbicacionID parses to the same
     * number.
     */
    private int ubicacionId;

    public interface OfertasDescargadasListener {
        void ofertas(ArrayList<Oferta> ofertas);
    }

    public DescargaOfertasAsync(Context context, OfertasDescargadasListener listener) {
        // Delegates with -1, so every parsed offer is returned.
        this(context, listener, -1);
    }

    public DescargaOfertasAsync(Context context, OfertasDescargadasListener listener, int ubicacionIdParam) {
        this.context = context;
        this.listener = listener;
        this.ubicacionId = ubicacionIdParam;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Oferta> doInBackground(Void... params) {
        ArrayList<Oferta> resultado = new ArrayList<>();

        try {
            JSONObject jsonResult = Webservice.getOfertas(GestorAreas.getInstance(context).getAreaActual(), GestorIdiomas.getInstance(context).getIdiomaActual());

            JSONArray ofertasArray = jsonResult.getJSONArray("ofertas");
            // There is no per-offer catch: a missing key or a non-numeric id in any entry ends the
            // loop, and only the offers added before it are returned.
            for (int i=0; i<ofertasArray.length(); i++) {
                JSONObject ofertaJSON = ofertasArray.getJSONObject(i);

                String ofertaId = ofertaJSON.getString("OfertaID");
                String ubicacionId = ofertaJSON.getString("UbicacionID");
                String nombreUbicacion = ofertaJSON.getString("Nombre");
                String fechaInicial = ofertaJSON.getString("FechaInicial");
                String fechaFinal = ofertaJSON.getString("FechaFinal");
                String titulo = ofertaJSON.getString("Titulo");
                String cuerpo = ofertaJSON.getString("Cuerpo");
                String precio = ofertaJSON.getString("Precio");
                String promocion = ofertaJSON.getString("Promocion");
                String sectorId = ofertaJSON.getString("SectorID");
                String url = ofertaJSON.getString("url");

                Oferta oferta = new Oferta(ofertaId);
                oferta.setUbicacionId(Integer.parseInt(ubicacionId));
                oferta.setNombreUbicacion(nombreUbicacion);
                // Dates, price, promotion and url are kept as the raw strings from the JSON; only
                // the location and sector ids are parsed as integers.
                oferta.setFechaInicial(fechaInicial);
                oferta.setFechaFinal(fechaFinal);
                oferta.setTitulo(titulo);
                oferta.setCuerpo(cuerpo);
                oferta.setPrecio(precio);
                oferta.setPromocion(promocion);
                oferta.setSectorId(Integer.parseInt(sectorId));
                oferta.setUrl(url);

                // For example, with ubicacionId 12, an offer whose UbicacionID is "12" is kept and
                // one with "7" is skipped.
                if (this.ubicacionId == -1) {
                    resultado.add(oferta);
                } else if (this.ubicacionId == Integer.parseInt(ubicacionId)) {
                    resultado.add(oferta);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        return resultado;
    }

    @Override
    protected void onPostExecute(ArrayList<Oferta> ofertas) {
        super.onPostExecute(ofertas);

        // Runs after a failed download as well, and then receives the partial or empty list.
        listener.ofertas(ofertas);
    }
}
