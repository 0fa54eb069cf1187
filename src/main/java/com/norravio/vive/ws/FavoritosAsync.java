/*
 * Adds or removes a favourite place through the web service, mirrors the change in
 * GestorFavoritos, then tells the listener whether it succeeded. doInBackground returns 0 on
 * success and null otherwise, and onPostExecute turns that into true or false.
 */
package com.norravio.vive.ws;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norravio.vive.bbdd.GestorFavoritos;

import org.json.JSONObject;

public class FavoritosAsync extends AsyncTask<String, Void, Integer> {

    /**
     * Values for the first argument; any value other than ADD_TO_FAVORITOS is treated as removal.
     */
    public static final String ADD_TO_FAVORITOS = "0";
    public static final String REMOVE_FAVORITO = "1";

    private static final String TAG = FavoritosAsync.class.getSimpleName();

    public interface FavoritoListener {
        void resultFavortio(boolean ok);
    }

    private Context context;
    private FavoritoListener listener;

    public FavoritosAsync(Context c, FavoritoListener l) {
        this.context = c;
        this.listener = l;
    }

    @Override
    protected Integer doInBackground(String... params) {

        try {
            // Arguments are the add/remove flag, place id, sector id and language; fewer than four
            // throws and reports failure.
            String favorito = params[0];
            String ubiId = params[1];
            String sectorId = params[2];
            String lang = params[3];

            JSONObject o = Webservice.favortios(lang, ubiId, sectorId, favorito.equals(ADD_TO_FAVORITOS));

            // A null reply still applies the change locally and counts as success, but an added
            // favourite is stored with false instead of true.
            if (o == null) {
                if (favorito.equals(ADD_TO_FAVORITOS)) {
                    GestorFavoritos.getInstance(context).addFavorite(Integer.parseInt(ubiId), Integer.parseInt(sectorId), false);
                } else {
                    GestorFavoritos.getInstance(context).removeFavorite(Integer.parseInt(ubiId));
                }
                return 0;
            }

            // Only a "dev" value of "ok" stores the change with true; any other reply returns null
            // without touching local data.
            if (o.has("dev")) {
                String resp = o.getString("dev");

                if (resp.equals("ok")) {
                    Log.i(TAG, "Favorito actualizado en webservice");

                    if (favorito.equals(ADD_TO_FAVORITOS)) {
                        GestorFavoritos.getInstance(context).addFavorite(Integer.parseInt(ubiId), Integer.parseInt(sectorId), true);
                    } else {
                        GestorFavoritos.getInstance(context).removeFavorite(Integer.parseInt(ubiId));
                    }

                    return 0;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Integer i) {
        super.onPostExecute(i);

        if (listener != null) {
            if (i != null && i == 0) {
                listener.resultFavortio(true);
            } else {
                listener.resultFavortio(false);
            }
        }
    }
}
