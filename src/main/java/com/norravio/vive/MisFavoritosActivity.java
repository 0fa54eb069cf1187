/*
 * Shows the user's favourite places for the current area as a searchable list, after first syncing
 * favourites and getting a location. onCreate builds the list with a search header and starts
 * SincronizarFavoritosAsync. Its callback, sincronizacionCompletada, asks for GPS coordinates.
 * onCurrentLocation then runs MisFavoritosAsync in online mode or MisFavoritosOfflineAsync
 * otherwise. Both loaders hand their list to ubicaciones, which stores it as the full set
 * (arrayUbicacionesTotales) and the shown set (arrayUbicaciones) and builds the adapter. Each
 * keystroke runs FiltroUbicacionesAsync over the full set and replaces the shown set, which the
 * map and AR buttons then read.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevio.eliolib.ubicacion.UtilElioLocation;
import com.norravio.vive.adapter.UbicacionesFavoritasAdapter;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.bbdd.GestorFavoritos;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.bbdd.GestorUbicaciones;
import com.norravio.vive.bbdd.GestorUsuario;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.offline.NuevaUbicacionDetalleOfflineActivity;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.UbicacionDistanciaComparador;
import com.norravio.vive.util.UbicacionRecomendadoComparador;
import com.norravio.vive.util.UtilAR;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.SincronizarFavoritosAsync;
import com.norravio.vive.ws.Webservice;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the sync listener so it learns when SincronizarFavoritosAsync ends. Implements the
 * permission callback so a camera grant under PERM_CAMARA can start AR.
 */
public class MisFavoritosActivity extends BaseActivity implements SincronizarFavoritosAsync.SincronizarFavoritosListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = MisFavoritosActivity.class.getSimpleName();
    /**
     * Request code compared in onRequestPermissionsResult to recognise the camera permission
     * answer.
     */
    private final int PERM_CAMARA = 1;
    private UbicacionesFavoritasAdapter adapter;
    private ListView listView;
    private AutoCompleteTextView etBuscar;
    /**
     * Full list from the last load. Every filter run starts from this list, never from the
     * filtered one. It stays null when the load returns no favourites.
     */
    private ArrayList<Ubicacion> arrayUbicacionesTotales;
    /**
     * List shown in the adapter at the moment. Each filter result replaces it, the map button
     * sends it on, and its first entry drives the AR check.
     */
    private ArrayList<Ubicacion> arrayUbicaciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado);
        findViewById(R.id.nav_top_container).setBackgroundColor(getResources().getColor(R.color.fondeo_redondeado_off));
        TextView tvTitulo = (TextView) findViewById(R.id.nav_top_title);
        tvTitulo.setText(getString(R.string.b_mis_favoritos));
        tvTitulo.setTextColor(getResources().getColor(R.color.azul_botones));
        ((ImageView) findViewById(R.id.nav_iv_back)).setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));
        ((ImageView) findViewById(R.id.nav_top_image)).setImageResource(R.drawable.ic_conf_favoritos);
        listView = (ListView) findViewById(R.id.lv_ubicaciones);
        LayoutInflater factory = getLayoutInflater();
        // The search box is inflated with no parent and added as a list header, so it scrolls with
        // the items.
        View header = factory.inflate(R.layout.custom_autocompletetextview, null);
        listView.addHeaderView(header);
        findViewById(R.id.admod_banner_listado).setVisibility(View.GONE);
        etBuscar = (AutoCompleteTextView) header.findViewById(R.id.et_buscar);
        etBuscar.setTextColor(getResources().getColor(R.color.text_normal_color));
        etBuscar.setTypeface(ConfigurationApp.getFont(this));
        etBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String texto = s.toString();
                // Each change starts a new filter task over the full list with the whole current
                // text. An empty text matches every item and brings back the full list.
                new FiltroUbicacionesAsync(arrayUbicacionesTotales).execute(texto);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Button btnMapa = (Button) findViewById(R.id.b_ver_mapa);
        btnMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MisFavoritosActivity.this, ListadoPuntosMapaFavoritosActivity.class);
                // Sends the filtered list rather than the full one, so the map shows only what the
                // search left visible.
                intent.putParcelableArrayListExtra("ubicaciones", arrayUbicaciones);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });
        Button btnFiltrar = (Button) findViewById(R.id.b_filtrar);
        btnFiltrar.setVisibility(View.GONE);
        Button btnAR = (Button) findViewById(R.id.b_ar);
        btnAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning early on a missing or empty list keeps get(0) below from throwing.
                if (arrayUbicaciones == null || arrayUbicaciones.isEmpty()) {
                    return;
                }
                // Se usa la primera ubicación
                Ubicacion ubicacion = arrayUbicaciones.get(0);
                // canUseAR receives the first item's distance in metres. Online items carry -1
                // here when no location was sent.
                if (UtilAR.canUseAR(MisFavoritosActivity.this, ubicacion.getDistancia())) {
                    launchAR();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Ubicacion u = (Ubicacion) adapter.getItem(position);
                    Intent intent = new Intent(MisFavoritosActivity.this, NuevaUbicacionDetalleActivity.class);
                    // Offline mode swaps in the offline detail screen. Both screens receive the
                    // same two extras.
                    if (!GestorConfiguracion.getInstance(MisFavoritosActivity.this).isOnline()) {
                        intent = new Intent(MisFavoritosActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
                    }
                    // The sector is looked up in local storage by the item's sector id, passed as
                    // a string.
                    intent.putExtra("sector", GestorSectores.getInstance(MisFavoritosActivity.this).getSectorWithId(MisFavoritosActivity.this, u.getSectorid() + ""));
                    intent.putExtra("ubicacion", u);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                } catch (Exception ex) {
                    Log.e(TAG, "Error: " + ex.toString());
                    ex.printStackTrace();
                }
            }
        });

        // The loading indicator stays visible until ubicaciones hides it after a loader finishes.
        findViewById(R.id.cargando).setVisibility(View.VISIBLE);
        sincronizarFavoritos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERM_CAMARA) {
            // Received permission result for camera permission.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchAR();
            }
        }
    }

    private void sincronizarFavoritos() {
        // The activity is passed both as the Context and as the listener whose
        // sincronizacionCompletada runs when the task ends.
        SincronizarFavoritosAsync asyncSincronizar = new SincronizarFavoritosAsync(this, this);
        asyncSincronizar.execute();
    }

    @Override
    public void sincronizacionCompletada(boolean completada) {
        if (GestorConfiguracion.getInstance(this).isOnline()) {
            if (UtilConexion.checkConexion(MisFavoritosActivity.this)) {
                quieroCoordenadasGPS(true);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.app_name));
                alertDialogBuilder.setMessage(getString(R.string.necesitas_conexion_datos));
                alertDialogBuilder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MisFavoritosActivity.this.finish();
                    }
                });
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } else {
            quieroCoordenadasGPS(true);
        }
    }

    /**
     * Takes a View so its signature fits an android:onClick handler declared in a layout.
     */
    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out animation replaces the default exit transition.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    @Override
    public void onCurrentLocation(Location loc) {
        super.onCurrentLocation(loc);
        if (GestorConfiguracion.getInstance(MisFavoritosActivity.this).isOnline()) {
            MisFavoritosAsync asyncMisFavoritos = new MisFavoritosAsync(this);
            // A null location leaves both strings empty, which the loaders read as no position.
            // The online task then stores a distance of -1, and the offline task skips its
            // distance calculation.
            String latitud = "", longitud = "";
            if (loc != null) {
                latitud = loc.getLatitude() + "";
                longitud = loc.getLongitude() + "";
            }
            // The five arguments keep a fixed order that both loaders read by index: session
            // cookie as token, current area id, language code, latitude, longitude.
            asyncMisFavoritos.execute(GestorUsuario.getCookie(this), GestorAreas.getInstance(this).getAreaActual().getId() + "", GestorIdiomas.getInstance(this).getIdiomaActual().getLangCode() + "", latitud, longitud);
        } else {
            MisFavoritosOfflineAsync asyncMisFavoritosOffline = new MisFavoritosOfflineAsync(this);
            String latitud = "", longitud = "";
            if (loc != null) {
                latitud = loc.getLatitude() + "";
                longitud = loc.getLongitude() + "";
            }
            asyncMisFavoritosOffline.execute(GestorUsuario.getCookie(this), GestorAreas.getInstance(this).getAreaActual().getId() + "", GestorIdiomas.getInstance(this).getIdiomaActual().getLangCode() + "", latitud, longitud);
        }
    }

    private void launchAR() {
    }

    /**
     * Setting empty text fires the watcher, whose filter run with "" restores the full list.
     */
    public void limpiarBusqueda(View v) {
        etBuscar.setText("");
    }

    /**
     * Filters off the UI thread. It holds the list it was built with, so a later load does not
     * change a filter already running.
     */
    private class FiltroUbicacionesAsync extends AsyncTask<String, Void, ArrayList<Ubicacion>> {
        private ArrayList<Ubicacion> ubicaciones;

        public FiltroUbicacionesAsync(ArrayList<Ubicacion> arrayUbicaciones) {
            this.ubicaciones = arrayUbicaciones;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(String... params) {
            ArrayList<Ubicacion> arrayUbis = new ArrayList<>();
            try {
                if (params != null && params.length > 0) {
                    String filtro = params[0];
                    for (Ubicacion u : ubicaciones) {
                        // Case-insensitive substring match on name or information. For example,
                        // "mar" keeps an item named "Mercado del Mar" whatever its information
                        // says.
                        if (u.getNombre().toLowerCase().contains(filtro.toLowerCase()) || u.getInformacion().toLowerCase().contains(filtro.toLowerCase())) {
                            arrayUbis.add(u);
                        }
                    }
                } else {
                    // With no filter argument, the result is the very same list object, not a
                    // copy.
                    arrayUbis = ubicaciones;
                }
            } catch (Exception ex) {
                // An exception ends the scan, and the items matched before it are still returned.
                Log.e(TAG, "Error: " + ex.toString());
            }
            return arrayUbis;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> resultado) {
            super.onPostExecute(resultado);
            if (resultado != null) {
                // The filtered result becomes the shown list. The no-result label is toggled to
                // match its size.
                arrayUbicaciones = resultado;
                adapter.setItems(arrayUbicaciones);
                if (arrayUbicaciones.size() == 0) {
                    findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_no_result).setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Final step of both loaders, run on the UI thread. A non-empty list becomes both the full and
     * the shown list and gets a new adapter. An empty list disables the AR, filter and map buttons
     * and shows a dialog that cannot be cancelled; its button closes the activity.
     */
    public void ubicaciones(ArrayList<Ubicacion> arrayUbicaciones) {
        findViewById(R.id.cargando).setVisibility(View.GONE);
        if (arrayUbicaciones.size() > 0) {
            findViewById(R.id.tv_no_result).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Both fields point to the same list object until the first filter run replaces
            // arrayUbicaciones.
            arrayUbicacionesTotales = arrayUbicaciones;
            this.arrayUbicaciones = arrayUbicaciones;
            adapter = new UbicacionesFavoritasAdapter(MisFavoritosActivity.this, arrayUbicaciones);
            listView.setAdapter(adapter);
        } else {
            findViewById(R.id.b_ar).setEnabled(false);
            findViewById(R.id.b_filtrar).setEnabled(false);
            findViewById(R.id.b_ver_mapa).setEnabled(false);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setMessage(getString(R.string.no_hay_favoritos));
            alertDialogBuilder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MisFavoritosActivity.this.finish();
                }
            });
            alertDialogBuilder.setCancelable(false);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Online loader. It fetches the favourites list from the web service, turns each JSON entry
     * into an Ubicacion, and rewrites the local favourites for the area so they match the
     * response.
     */
    private class MisFavoritosAsync extends AsyncTask<String, Void, ArrayList<Ubicacion>> {
        private final String TAG = MisFavoritosAsync.class.getSimpleName();
        private Context context;

        public MisFavoritosAsync(Context c) {
            this.context = c;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(String... params) {
            ArrayList<Ubicacion> arrayUbis = new ArrayList<>();
            try {
                String token = params[0];
                String areaid = params[1];
                String idioma = params[2];
                String latitud = params[3];
                String longitud = params[4];
                JSONObject response = Webservice.listadoFavortios(token, areaid, idioma, latitud, longitud);
                if (response != null) {
                    JSONArray array = response.getJSONArray("favoritos");
                    // Clears the area's stored favourites before the loop adds back each one in
                    // the response. A favourite removed on the server thus disappears locally too.
                    GestorFavoritos.getInstance(context).removeAllFavoritesFromAreaId(Integer.parseInt(areaid));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonUbicacion = array.getJSONObject(i);
                        String ubicacionid = jsonUbicacion.getString("UbiID");
                        String nombre = jsonUbicacion.getString("Nombre");
                        Log.i(TAG, nombre);
                        String gpslat = jsonUbicacion.getString("Lat");
                        String gpslong = jsonUbicacion.getString("Lng");
                        String isRecomendado = null;
                        if (jsonUbicacion.has("RecH")) {
                            isRecomendado = jsonUbicacion.getString("RecH");
                        }
                        String destacado = null;
                        if (jsonUbicacion.has("DecH")) {
                            destacado = jsonUbicacion.getString("DecH");
                        }
                        String urlimg = "";
                        if (jsonUbicacion.has("Img")) {
                            urlimg = jsonUbicacion.getString("Img");
                        }
                        String estrellas = "";
                        if (jsonUbicacion.has("Listado")) {
                            // The star icon comes from the first element of the "Listado" array,
                            // or stays empty when the array is missing or empty.
                            JSONArray arrayStastics = jsonUbicacion.getJSONArray("Listado");
                            if (arrayStastics.length() > 0) {
                                estrellas = arrayStastics.getString(0);
                            }
                        }
                        Ubicacion misFavoritos = new Ubicacion(Integer.parseInt(ubicacionid), nombre);
                        misFavoritos.setGpsLat(gpslat);
                        misFavoritos.setGpsLong(gpslong);
                        // The distance is set only when the response has "Dst" and a position was
                        // sent; otherwise it is -1. For example, Dst 0.002 gives about 12742
                        // metres.
                        if (jsonUbicacion.has("Dst") && latitud.length() > 0 && longitud.length() > 0) {
                            // Distancia angular multiplicada por el radio terrestre en metros
                            misFavoritos.setDistancia(Float.parseFloat(jsonUbicacion.getString("Dst")) * 6.371009E6f);
                        } else {
                            misFavoritos.setDistancia(-1f);
                        }
                        // The image path is appended to the base URL. With no "Img" key, only the
                        // base URL is stored.
                        misFavoritos.setUrlImage(UtilImagen.URL_IMG + urlimg);
                        misFavoritos.setIconEstrellas(estrellas);
                        if (jsonUbicacion.has("Sector")) {
                            int sectorid = jsonUbicacion.getInt("Sector");
                            misFavoritos.setSectorid(sectorid);
                            // The sector is resolved from local storage so its colour and object
                            // can be attached to the item.
                            Sectores sector = GestorSectores.getInstance(MisFavoritosActivity.this).getSectorWithId(MisFavoritosActivity.this, sectorid + "");
                            misFavoritos.setSectorColor(sector.getColor());
                            misFavoritos.setSector(sector);
                        }
                        if (isRecomendado != null && isRecomendado.equals("1")) {
                            // 1000 * 60 * 60 is 3,600,000 ms, so a "1" flag stores the time one
                            // hour from now in epoch milliseconds as a string. Any other value, or
                            // a missing key, stores an empty string.
                            misFavoritos.setRecomendadoHasta((System.currentTimeMillis() + 1000 * 60 * 60) + "");
                        } else {
                            misFavoritos.setRecomendadoHasta("");
                        }
                        if (destacado != null && destacado.equals("1")) {
                            misFavoritos.setDestacadoHasta((System.currentTimeMillis() + 1000 * 60 * 60) + "");
                        } else {
                            misFavoritos.setDestacadoHasta("");
                        }
                        // Information is left unset when the key is missing or holds JSON null.
                        if (jsonUbicacion.has("Info") && !jsonUbicacion.isNull("Info")) {
                            misFavoritos.setInformacion(jsonUbicacion.getString("Info"));
                        }
                        arrayUbis.add(misFavoritos);
                        // Each parsed favourite is written back to local storage for the area,
                        // after the removal done before the loop.
                        GestorFavoritos.getInstance(context).addFavorite(misFavoritos.getUbicacionID(), Integer.parseInt(areaid), true);
                    }
                }
            } catch (Exception ex) {
                // An exception stops the loop. The items parsed so far are still returned, and the
                // local table holds only those that were written back.
                Log.e(TAG, ex.toString());
                ex.printStackTrace();
            }
            return arrayUbis;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> arrayUbicaciones) {
            super.onPostExecute(arrayUbicaciones);
            if (arrayUbicaciones != null) {
                try {
                    ubicaciones(arrayUbicaciones);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Offline loader. When a connection exists, it first refreshes the area's favourite ids from
     * the web service. It then always builds the list from local storage, adding distances when a
     * position is known and sorting the result.
     */
    private class MisFavoritosOfflineAsync extends AsyncTask<String, Void, ArrayList<Ubicacion>> {
        private final String TAG = MisFavoritosOfflineAsync.class.getSimpleName();
        private Context context;

        public MisFavoritosOfflineAsync(Context c) {
            this.context = c;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected ArrayList<Ubicacion> doInBackground(String... params) {
            ArrayList<Ubicacion> arrayUbis = new ArrayList<>();
            try {
                if (params != null && params.length != 0) {
                    String token = params[0];
                    String areaid = params[1];
                    String idioma = params[2];
                    String latitud = params[3];
                    String longitud = params[4];
                    // Only the ids are refreshed here. The rest of each item's data is read from
                    // local storage below.
                    if (UtilConexion.checkConexion(context)) {
                        JSONObject response = Webservice.listadoFavortios(token, areaid, idioma, latitud, longitud);
                        if (response != null) {
                            JSONArray array = response.getJSONArray("favoritos");
                            GestorFavoritos.getInstance(context).removeAllFavoritesFromAreaId(Integer.parseInt(areaid));
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonUbicacion = array.getJSONObject(i);
                                String ubicacionid = jsonUbicacion.getString("UbiID");
                                GestorFavoritos.getInstance(context).addFavorite(Integer.parseInt(ubicacionid), Integer.parseInt(areaid), true);
                            }
                        }
                    }
                    // Runs with or without a connection, so the list reflects whatever local
                    // storage holds after the optional refresh.
                    Cursor favoritosAreaid = GestorFavoritos.getInstance(MisFavoritosActivity.this).getAllFavoritesFromAreaId(Integer.parseInt(areaid));
                    while (favoritosAreaid.moveToNext()) {
                        // Each stored favourite id is resolved to a full Ubicacion from local
                        // storage, then given its sector object and colour.
                        Ubicacion u = GestorUbicaciones.getInstance(MisFavoritosActivity.this).getUbicacionFromUbicacionId(MisFavoritosActivity.this, favoritosAreaid.getInt(favoritosAreaid.getColumnIndex(GestorFavoritos.TFavoritos.UBICACION_ID)));
                        Sectores sector = GestorSectores.getInstance(MisFavoritosActivity.this).getSectorWithId(MisFavoritosActivity.this, u.getSectorid() + "");
                        u.setSectorColor(sector.getColor());
                        u.setSector(sector);
                        if (latitud.length() > 0 && longitud.length() > 0) {
                            // The distance in metres is computed from the stored coordinates and
                            // the current position strings. Without a position, the item keeps
                            // whatever distance it was loaded with.
                            float distancia = UtilElioLocation.distanceBetween(u.getGpsLat(), u.getGpsLong(), latitud, longitud);
                            u.setDistancia(distancia);
                        }
                        arrayUbis.add(u);
                    }

                    // Collections.sort is stable, so sorting by distance first and then by
                    // recommendation leaves recommendation as the main order, with nearer items
                    // first among equals.
                    Collections.sort(arrayUbis, new UbicacionDistanciaComparador());
                    Collections.sort(arrayUbis, new UbicacionRecomendadoComparador());
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                ex.printStackTrace();
            }
            return arrayUbis;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> arrayUbicaciones) {
            super.onPostExecute(arrayUbicaciones);
            if (arrayUbicaciones != null) {
                try {
                    ubicaciones(arrayUbicaciones);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }
}
