/*
 * Shows one sector's places from the offline database as a searchable list and sends the user on
 * to map, filter or detail screens. The sector, detail mode and caller's location come from the
 * intent on a fresh start, or from the saved bundle on recreation. recargarListado shows the
 * spinner and asks BaseActivity for a location. onCurrentLocation then starts ObtenerUbicaciones,
 * which reads, measures and sorts the places, stores them as the full list and builds the adapter.
 * Each change to the search text runs FiltroUbicacionesAsync over that full list and swaps the
 * adapter's items. A result from the filter screen replaces the selected tags and repeats the
 * whole load.
 */
package com.norravio.vive.offline;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dalmevio.eliolib.ubicacion.UtilElioLocation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norravio.vive.BaseActivity;
import com.norravio.vive.R;
import com.norravio.vive.UbicacionDetalleMapaActivity;
import com.norravio.vive.ViveApplication;
import com.norravio.vive.adapter.UbicacionesAdapter;
import com.norravio.vive.bbdd.GestorUbicaciones;
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.UbicacionDistanciaComparador;
import com.norravio.vive.util.UbicacionRecomendadoComparador;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List of one sector's places read from the downloaded database, with the distance to the current
 * location. Offline version of online.ListadoActivity.
 */
public class ListadoOfflineActivity extends BaseActivity {
    /**
     * Tag for the Log.e calls in the three catch blocks.
     */
    private static final String TAG = ListadoOfflineActivity.class.getSimpleName();
    private ViewFlipper viewFlipper;

    private AutoCompleteTextView etBuscar;

    /**
     * Read without null checks for the title, colours, icon and database queries, so the intent or
     * bundle must always carry it.
     */
    private Sectores sectorPadre;

    private ListView listView;
    private UbicacionesAdapter adapter;

    /**
     * Full result of the last database read that returned places. The search always filters from
     * this list, so typing narrows from every place, not from the previous matches. It is null
     * until the first read with results.
     */
    private ArrayList<Ubicacion> arrayUbicacionesTotales;
    /**
     * List the adapter currently shows: the full list right after a load, or the latest search
     * result.
     */
    private ArrayList<Ubicacion> arrayUbicaciones;

    /**
     * Tags chosen on the filter screen. Null means no filter, and the unfiltered query is used. It
     * is passed to the map and filter screens and saved with the state.
     */
    private ArrayList<Caracteristica> caracteristicas;

    /**
     * Picks which detail screen an item click opens.
     */
    private boolean isFicha;

    // Location received from the caller, used when no fix arrives.
    private Location locationRecibida;
    // Location the current list's distances were measured from (may be null).
    private Location location;

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado);

        // On a fresh start the tags are never read from the intent, so the first load is always
        // unfiltered. The bundle keys differ from the intent keys ("sectorPadre" versus "sector")
        // and must match onSaveInstanceState.
        if (savedInstanceState == null) {
            sectorPadre = getIntent().getParcelableExtra("sector");
            isFicha = getIntent().getBooleanExtra("isFicha", false);
            locationRecibida = getIntent().getParcelableExtra("location");
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            isFicha = savedInstanceState.getBoolean("isFicha");
            caracteristicas = savedInstanceState.getParcelableArrayList("caracteristicas");
            locationRecibida = savedInstanceState.getParcelable("location");
        }

        adView = (AdView) findViewById(R.id.admod_banner_listado);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("E4198D72AA49CFCC3EE008FFAD049A8F")
                .build();
        adView.loadAd(adRequest);
        // The banner becomes visible only once an ad loads, and is removed from the layout when
        // loading fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper_listado);

        UtilAnalytics.sendScreen((ViveApplication) getApplication(), sectorPadre.getNombreSector());

        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 16777216);
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        listView = (ListView) findViewById(R.id.lv_ubicaciones);
        // The search box is a list header, so it scrolls with the places. It is inflated with no
        // parent.
        View header = getLayoutInflater().inflate(R.layout.custom_autocompletetextview, null);
        listView.addHeaderView(header);
        etBuscar = (AutoCompleteTextView) header.findViewById(R.id.et_buscar);
        etBuscar.setTextColor(sectorPadre.getColor() - 16777216);
        etBuscar.setTypeface(ConfigurationApp.getFont(this));

        etBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke starts a new task with the whole current text. Empty text
                // matches every place, because contains("") is true, so clearing the box restores
                // the full list.
                new FiltroUbicacionesAsync(arrayUbicacionesTotales).execute(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ((Button) findViewById(R.id.b_ver_mapa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offline map runs its own query for the sector and the same filters.
                Intent i = new Intent(ListadoOfflineActivity.this, ListadoPuntosMapaOfflineActivity.class);
                i.putExtra("sector", sectorPadre);
                if (caracteristicas != null)
                    i.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                // May be null when no fix arrived and the caller sent no location.
                i.putExtra("location", location);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        ((Button) findViewById(R.id.b_filtrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ListadoOfflineActivity.this, FiltrosUbicacionesOfflineActivity.class);
                i.putExtra("sector", sectorPadre);
                if (caracteristicas != null)
                    i.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The filter screen's answer comes back through onActivityResult under this
                // request code.
                startActivityForResult(i, ConfigurationApp.REQUEST_CODE_FILTRAR);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        // No augmented reality screen exists (online.ListadoActivity's launchAR is empty).
        findViewById(R.id.b_ar).setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    Ubicacion u = (Ubicacion) adapter.getItem(position);
                    // True opens the offline detail screen, false the map detail screen. Any
                    // exception is only logged, so the user stays on the list.
                    if (isFicha) {
                        Intent i = new Intent(ListadoOfflineActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
                        i.putExtra("sector", sectorPadre);
                        i.putExtra("ubicacion", u);
                        startActivity(i);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    } else {
                        Intent i = new Intent(ListadoOfflineActivity.this, UbicacionDetalleMapaActivity.class);
                        i.putExtra("sector", sectorPadre);
                        i.putExtra("ubicacion", u);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.toString());
                    e.printStackTrace();
                }
            }
        });

        // First load. onActivityResult runs the same path after the filters change.
        recargarListado();
    }

    /**
     * Shows the spinner and asks for the location; onCurrentLocation then reads the database.
     */
    private void recargarListado() {
        findViewById(R.id.cargando).setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        // The answer arrives in onCurrentLocation, which does the actual database read.
        quieroCoordenadasGPS(true);
    }

    @Override
    public void onCurrentLocation(Location loc) {
        super.onCurrentLocation(loc);

        // Falls back to the caller's location. If both are null, no distances are set and the list
        // is ordered only by recommendation.
        location = loc != null ? loc : locationRecibida;

        findViewById(R.id.cargando).setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        // The task keeps the tag list and location as they are now. Later changes to the fields do
        // not affect a read already running.
        new ObtenerUbicaciones(ListadoOfflineActivity.this, caracteristicas, location).execute();
    }

    @Override
    public void onPause() {
        // The ad view is paused, resumed and destroyed together with the activity.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putBoolean("isFicha", isFicha);
        outState.putParcelableArrayList("caracteristicas", caracteristicas);
        // The caller's location is saved, not the measured one, so after recreation onCreate asks
        // for a fix again and falls back to this.
        outState.putParcelable("location", locationRecibida);
        super.onSaveInstanceState(outState);
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    public void limpiarBusqueda(View v) {
        // Setting empty text fires onTextChanged, which reruns the filter and shows every loaded
        // place.
        etBuscar.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, or code 0 without data, keeps the current tags and list
        // untouched.
        if (requestCode == ConfigurationApp.REQUEST_CODE_FILTRAR) {
            // 0 with data: new filters; 1: back, nothing changes; 2: all places of the sector.
            if (resultCode == 0 && data != null) {
                caracteristicas = data.getParcelableArrayListExtra("caracteristicas");
                recargarListado();
            } else if (resultCode == 2) {
                caracteristicas = null;
                recargarListado();
            }
        }
    }

    /**
     * Filters the loaded list by the search text (name or information) and hands the result to
     * the adapter.
     */
    private class FiltroUbicacionesAsync extends AsyncTask<String, Void, ArrayList<Ubicacion>> {

        /**
         * The full list as it was when the task was created. It is null when the user types before
         * the first successful load.
         */
        private ArrayList<Ubicacion> ubicaciones;

        public FiltroUbicacionesAsync(ArrayList<Ubicacion> arrayUbicacionesTotales) {
            this.ubicaciones = arrayUbicacionesTotales;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(String... strings) {
            ArrayList<Ubicacion> listado = new ArrayList<>();
            try {
                // Both sides are lowercased, so the match ignores case. For example, the search
                // "pla" matches the name "Playa".
                if (strings != null && strings.length > 0 && ubicaciones != null) {
                    String buscar = strings[0].toLowerCase();
                    for (Ubicacion u : ubicaciones) {
                        // Info may be NULL in the offline database.
                        if (u.getNombre().toLowerCase().contains(buscar) ||
                                (u.getInformacion() != null && u.getInformacion().toLowerCase().contains(buscar)))
                            listado.add(u);
                    }
                } else {
                    // Without a search string, or without a list, the full list itself is
                    // returned, which may be null.
                    listado = ubicaciones;
                }
            } catch (Exception e) {
                // On an exception, the matches collected so far are returned.
                Log.e(TAG, "Error: " + e.toString());
                e.printStackTrace();
            }
            return listado;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> ubicacions) {
            super.onPostExecute(ubicacions);
            // A null result leaves the adapter and the no-result text as they were.
            if (ubicacions != null) {
                arrayUbicaciones = ubicacions;
                adapter.setItems(arrayUbicaciones);
                if (arrayUbicaciones.size() == 0)
                    findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.tv_no_result).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the sector's places from the offline database (filtered by the selected tags if any),
     * measures the distance to the location and sorts them nearest first with recommended places
     * ahead.
     */
    private class ObtenerUbicaciones extends AsyncTask<Void, Void, ArrayList<Ubicacion>> {

        /**
         * The activity itself, used for database access and for the adapter.
         */
        private Context context;
        private ArrayList<Caracteristica> caracteristicas;
        private Location location;

        public ObtenerUbicaciones(Context context, ArrayList<Caracteristica> caracteristicas, Location location) {
            this.context = context;
            this.caracteristicas = caracteristicas;
            this.location = location;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(Void... voids) {
            // Starts empty and is returned even on failure, so the caller never gets null from
            // here.
            ArrayList<Ubicacion> ubicaciones = new ArrayList<>();
            Cursor cursor = null;
            try {
                if (caracteristicas != null) {
                    cursor = GestorUbicaciones
                            .getInstance(context)
                            .getAllUbicacionesWithSectorIdAndFilters(context, sectorPadre.getSectorID(), caracteristicas);
                } else {
                    cursor = GestorUbicaciones
                            .getInstance(context)
                            .getAllUbicacionesWithSectorID(sectorPadre.getSectorID());
                }
                // The query supplies only IDs. Each place is loaded by a separate lookup, and a
                // lookup that returns null is skipped.
                while (cursor.moveToNext()) {
                    Ubicacion u = GestorUbicaciones
                            .getInstance(context)
                            .getUbicacionFromUbicacionId(context, cursor.getInt(cursor.getColumnIndex(GestorUbicaciones.TUbicaciones._ID)));
                    if (u == null)
                        continue;
                    if (location != null) {
                        // The current coordinates are turned into strings to match the place's
                        // coordinate values.
                        u.setDistancia(UtilElioLocation.distanceBetween(u.getGpsLat(), u.getGpsLong(),
                                "" + location.getLatitude(), "" + location.getLongitude()));
                    }
                    ubicaciones.add(u);
                }
                // Both sorts are stable: recommended places first, each group nearest first.
                // Places without a distance (-1, no valid coordinates) go after the others
                // instead of ahead of them.
                if (location != null) {
                    ArrayList<Ubicacion> sinDistancia = new ArrayList<>();
                    // Walking backwards keeps remove(i) from shifting indices not yet visited, and
                    // add(0, …) keeps their original order. For distances [5, -1, 2, -1], the two
                    // -1 places are set aside in that order, the rest sort to [2, 5], and the
                    // result is [2, 5, -1, -1].
                    for (int i = ubicaciones.size() - 1; i >= 0; i--) {
                        if (ubicaciones.get(i).getDistancia() == -1)
                            sinDistancia.add(0, ubicaciones.remove(i));
                    }
                    Collections.sort(ubicaciones, new UbicacionDistanciaComparador());
                    ubicaciones.addAll(sinDistancia);
                }
                // Also runs without a location, and then database order is kept inside each
                // recommendation group.
                Collections.sort(ubicaciones, new UbicacionRecomendadoComparador());
            } catch (Exception e) {
                Log.e(TAG, "Error: " + e.toString());
                e.printStackTrace();
            } finally {
                // Runs even when the query throws, so the cursor is closed on every path.
                if (cursor != null)
                    cursor.close();
            }
            return ubicaciones;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> ubicacions) {
            super.onPostExecute(ubicacions);
            // Stops here if the activity is closing, so no views are touched.
            if (isFinishing())
                return;

            findViewById(R.id.cargando).setVisibility(View.GONE);
            // An empty result, from no matches or an error, shows the no-result layout and
            // disables the map button. The previous full list is kept, so the search still filters
            // the earlier places.
            if (ubicacions != null && ubicacions.size() > 0) {
                findViewById(R.id.tv_no_result).setVisibility(View.GONE);
                findViewById(R.id.b_ver_mapa).setEnabled(true);
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.lv_ubicaciones)));
                arrayUbicacionesTotales = ubicacions;
                arrayUbicaciones = ubicacions;
                // A new adapter is built for each load, with the same sector colour as the title
                // bar and search box.
                adapter = new UbicacionesAdapter(context, ubicacions, sectorPadre.getColor() - 16777216);
                listView.setAdapter(adapter);
            } else {
                findViewById(R.id.b_ver_mapa).setEnabled(false);
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.no_result_layout)));
            }
        }
    }

}
