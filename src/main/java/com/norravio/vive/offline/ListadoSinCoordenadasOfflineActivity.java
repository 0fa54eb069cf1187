/*
 * Shows the locations of one sector from the local database as a searchable, filterable list, with
 * a banner ad above it. onCreate reads the sector and the isFicha flag, wires the views, and
 * starts ObtenerUbicaciones through recargarListado. That task queries the location ids, loads
 * each full location, sorts them and installs a new adapter. It also stores the result in both
 * arrayUbicacionesTotales and arrayUbicaciones. Each keystroke in the search box runs
 * FiltroUbicacionesAsync over arrayUbicacionesTotales and pushes the matches into the existing
 * adapter. Returning from the filter screen replaces or clears caracteristicas and reloads the
 * list from the database.
 */
package com.norravio.vive.offline;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.norravio.vive.util.UbicacionRecomendadoComparador;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;
import java.util.Collections;

public class ListadoSinCoordenadasOfflineActivity extends BaseActivity {
    private static final String TAG = ListadoSinCoordenadasOfflineActivity.class.getSimpleName();
    private ViewFlipper viewFlipper;

    private AutoCompleteTextView etBuscar;

    private Sectores sectorPadre;

    private ListView listView;
    private UbicacionesAdapter adapter;

    /**
     * Full result of the last database load, which is what every search filters. arrayUbicaciones
     * holds whatever the adapter currently shows.
     */
    private ArrayList<Ubicacion> arrayUbicacionesTotales;
    private ArrayList<Ubicacion> arrayUbicaciones;

    /**
     * Filter criteria returned by the filter screen; null means the sector is loaded without
     * filters.
     */
    private ArrayList<Caracteristica> caracteristicas;

    /**
     * Chooses which detail screen opens when a row is tapped.
     */
    private boolean isFicha;

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado);
        // On a fresh start the sector and flag come from the launching intent; after recreation
        // they come from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {
            sectorPadre = getIntent().getParcelableExtra("sector");
            isFicha = getIntent().getExtras().getBoolean("isFicha");
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            isFicha = savedInstanceState.getBoolean("isFicha");
        }

        adView = (AdView) findViewById(R.id.admod_banner_listado);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("E4198D72AA49CFCC3EE008FFAD049A8F")
                .build();
        adView.loadAd(adRequest);
        // The banner only takes layout space once an ad has actually loaded, and is removed again
        // if loading fails.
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

        // The header bar, search text and adapter all use the same value derived from the sector
        // colour, so they match.
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 16777216);
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        listView = (ListView) findViewById(R.id.lv_ubicaciones);
        //con cabecera para que el autocomplete se mueva con el scroll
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
                String text = charSequence.toString();
                // A new task starts on every change, including when the box is cleared. Before the
                // first load finishes, arrayUbicacionesTotales is null and the task delivers null,
                // so nothing is updated.
                new FiltroUbicacionesAsync(arrayUbicacionesTotales).execute(text);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The map and AR buttons are hidden in this list; only the filter button stays active.
        findViewById(R.id.b_ver_mapa).setVisibility(View.GONE);
        findViewById(R.id.b_ar).setVisibility(View.GONE);
        ((Button) findViewById(R.id.b_filtrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ListadoSinCoordenadasOfflineActivity.this, FiltrosUbicacionesOfflineActivity.class);
                i.putExtra("sector", sectorPadre);
                // Passing the current criteria lets the filter screen start from the active
                // selection; without them it opens with none.
                if (caracteristicas != null)
                    i.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // REQUEST_CODE_FILTRAR is the one onActivityResult checks to apply or clear filters.
                startActivityForResult(i, ConfigurationApp.REQUEST_CODE_FILTRAR);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // The row is read from the adapter, so taps always resolve against the
                    // currently filtered list.
                    Ubicacion u = (Ubicacion) adapter.getItem(position);
                    // With isFicha set, the location opens in the offline detail screen for
                    // locations without coordinates; otherwise it opens in the map detail screen.
                    if (isFicha) {
                        Intent i = new Intent(ListadoSinCoordenadasOfflineActivity.this, NuevaUbicacionSinCoordenadasDetalleOfflineActivity.class);
                        i.putExtra("sector", sectorPadre);
                        i.putExtra("ubicacion", u);
                        startActivity(i);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    } else {
                        Intent i = new Intent(ListadoSinCoordenadasOfflineActivity.this, UbicacionDetalleMapaActivity.class);
                        i.putExtra("sector", sectorPadre);
                        i.putExtra("ubicacion", u);
                        startActivity(i);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.toString());
                    e.printStackTrace();
                }
            }
        });

        recargarListado();
    }

    /**
     * Shows the loading indicator and hides the list until ObtenerUbicaciones finishes. The task
     * copies the current caracteristicas at construction, so later changes don't affect a load
     * already running.
     */
    private void recargarListado() {
        findViewById(R.id.cargando).setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        new ObtenerUbicaciones(ListadoSinCoordenadasOfflineActivity.this, listView, caracteristicas).execute();
    }

    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and resumed only after it has resumed, so it
        // never runs while the activity is in the background.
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
        // Only the sector and flag are saved. The list itself is rebuilt by the reload that
        // onCreate always starts.
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putBoolean("isFicha", isFicha);
        super.onSaveInstanceState(outState);
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The custom exit animation is applied after super so it overrides the default transition
        // for the finishing activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    public void limpiarBusqueda(View v) {
        // Setting empty text fires the text watcher. An empty search matches every location, so
        // the full list comes back.
        etBuscar.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConfigurationApp.REQUEST_CODE_FILTRAR) {
            // Result code 0 with data applies the returned criteria, and result code 2 drops all
            // criteria. Both reload from the database, so the search text no longer limits the new
            // list until it is edited again.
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
     * Case-insensitive substring search over a location's name and information text, run off the
     * UI thread.
     */
    private class FiltroUbicacionesAsync extends AsyncTask<String, Void, ArrayList<Ubicacion>> {

        private ArrayList<Ubicacion> ubicaciones;

        public FiltroUbicacionesAsync(ArrayList<Ubicacion> arrayUbicacionesTotales) {
            this.ubicaciones = arrayUbicacionesTotales;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(String... strings) {
            ArrayList<Ubicacion> listado = new ArrayList<>();
            try {
                // Example: the search "PLAYA" matches a location named "Playa Norte" because both
                // sides are lowercased. An empty search matches every location, since every string
                // contains "".
                if (strings != null && strings.length > 0 && ubicaciones != null) {
                    String buscar = strings[0];
                    for (Ubicacion u : ubicaciones) {
                        if (u.getNombre().toLowerCase().contains(buscar.toLowerCase()) ||
                                u.getInformacion().toLowerCase().contains(buscar.toLowerCase()))
                            listado.add(u);
                    }
                } else {
                    // With no search text or no loaded list, the task returns the source list
                    // itself, which is null before the first load.
                    listado = ubicaciones;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error: " + e.toString());
                e.printStackTrace();
            }
            return listado;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> ubicacions) {
            super.onPostExecute(ubicacions);
            // A null result means there was nothing to filter, so the current list and adapter
            // stay as they are.
            if (ubicacions != null) {
                arrayUbicaciones = ubicacions;
                adapter.setItems(arrayUbicaciones);
                // The no-result message is toggled here because a search can empty a list that the
                // database load had filled.
                if (arrayUbicaciones.size() == 0)
                    findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.tv_no_result).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fields with the same names as the activity's fields shadow them, so the query uses the
     * criteria captured when recargarListado ran.
     */
    private class ObtenerUbicaciones extends AsyncTask<Void, Void, ArrayList<Ubicacion>> {

        private Context context;
        private ListView listView;
        private ArrayList<Caracteristica> caracteristicas;

        public ObtenerUbicaciones(Context context, ListView listView, ArrayList<Caracteristica> caracteristicas) {
            this.context = context;
            this.listView = listView;
            this.caracteristicas = caracteristicas;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(Void... voids) {
            ArrayList<Ubicacion> ubicaciones = new ArrayList<>();
            try {
                Cursor cursor;
                // Non-null criteria use the filtered query; null criteria list the whole sector.
                if (caracteristicas != null) {
                    cursor = GestorUbicaciones
                            .getInstance(context)
                            .getAllUbicacionesWithSectorIdAndFilters(context, sectorPadre.getSectorID(), caracteristicas);
                } else {
                    cursor = GestorUbicaciones
                            .getInstance(context)
                            .getAllUbicacionesWithSectorID(sectorPadre.getSectorID());
                }
                // The cursor supplies only ids; each location is then loaded in full by a separate
                // lookup by id.
                while (cursor.moveToNext()) {
                    Ubicacion u = GestorUbicaciones
                            .getInstance(context)
                            .getUbicacionFromUbicacionId(context, cursor.getInt(cursor.getColumnIndex(GestorUbicaciones.TUbicaciones._ID)));
                    ubicaciones.add(u);
                }
                cursor.close();
                // Sorting happens once here, so search results keep this order because filtering
                // only removes entries.
                Collections.sort(ubicaciones, new UbicacionRecomendadoComparador());
            } catch (Exception e) {
                Log.e(TAG, "Error: " + e.toString());
                e.printStackTrace();
            }
            return ubicaciones;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> ubicacions) {
            super.onPostExecute(ubicacions);
            // A non-empty result replaces both lists with the same instance and creates a fresh
            // adapter, discarding any earlier search result.
            if (ubicacions != null && ubicacions.size() > 0) {
                findViewById(R.id.tv_no_result).setVisibility(View.GONE);
                arrayUbicacionesTotales = ubicacions;
                arrayUbicaciones = ubicacions;
                adapter = new UbicacionesAdapter(context, ubicacions, sectorPadre.getColor() - 16777216, true);
                listView.setAdapter(adapter);
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.lv_ubicaciones)));
            } else {
                // An empty load shows the no-result layout instead of the list, and the adapter
                // from any earlier load is left in place.
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.no_result_layout)));
            }
            // The loading indicator is hidden in both branches, so it never stays visible after a
            // load.
            findViewById(R.id.cargando).setVisibility(View.GONE);
        }
    }

}
