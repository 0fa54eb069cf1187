/*
 * Lists the places nearest to the device, read from the local database, with a banner ad, a text
 * search, a sector filter and a map button. onCreate wires the views and calls recargarListado,
 * which asks for coordinates through quieroCoordenadasGPS. The location then arrives in
 * onCurrentLocation, which starts ObtenerUbicaciones, and its result fills
 * arrayUbicacionesTotales, arrayUbicaciones and the adapter. Typing runs FiltroUbicacionesAsync
 * over the full list and replaces only the shown list. The filter screen answers in
 * onActivityResult with sector tags, which reload the list along the same path.
 */
package com.norravio.vive.offline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.norravio.vive.adapter.UbicacionesCercaDeAdapter;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.bbdd.GestorUbicaciones;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Tag;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.UbicacionDistanciaComparador;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Places of every sector nearest to the current location, read from the downloaded database.
 * Offline twin of online.ListadoCercaDeActivity.
 */
public class ListadoCercaDeOfflineActivity extends BaseActivity {
    private static final String TAG = ListadoCercaDeOfflineActivity.class.getSimpleName();

    /**
     * Nearest places shown. The whole list is also parcelled to the map screen.
     */
    private static final int MAX_UBICACIONES = 50;

    /**
     * Switches between the list and the no-result layout, located by indexOfChild of each view.
     */
    private ViewFlipper viewFlipper;

    private AutoCompleteTextView etBuscar;

    /**
     * Sector the screen was opened for; it gives the title, colours, icon and analytics name, and
     * is passed on to the map and filter screens.
     */
    private Sectores sectorPadre;

    private ListView listView;
    private UbicacionesCercaDeAdapter adapter;

    /**
     * Full result of the last database read; every search filters this list, never the shown one.
     */
    private ArrayList<Ubicacion> arrayUbicacionesTotales;
    /**
     * List on screen after the search; the map button sends this one.
     */
    private ArrayList<Ubicacion> arrayUbicaciones;

    // Sectors chosen in FiltrosCercaDeOfflineActivity (Tag.atributoId = SectorID).
    private ArrayList<Tag> caracteristicas;

    /**
     * Chooses which detail screen a tap on a place opens.
     */
    private boolean isFicha;

    // Location received from the caller, used when no fix arrives.
    private Location locationRecibida;
    // Location the current list's distances were measured from.
    private Location location;

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado);

        // A fresh start reads the extras; after recreation the saved state is used instead, which
        // also restores the sector filter chosen earlier.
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
        // The listener shows the banner only after an ad has loaded and sets it to GONE on
        // failure, so a failed request leaves no empty space.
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

        // The same colour value is used for this bar, the search text and the adapter.
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 16777216);
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        listView = (ListView) findViewById(R.id.lv_ubicaciones);
        View header = getLayoutInflater().inflate(R.layout.custom_autocompletetextview, null);
        // The search box is added as a list header, so it scrolls along with the places.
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
                // Each text change starts its own task over the full list. Before the first load
                // that list is null, and the task then leaves the screen unchanged.
                new FiltroUbicacionesAsync(arrayUbicacionesTotales).execute(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ((Button) findViewById(R.id.b_ver_mapa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shown list goes to the map (each place carries its own sector for the pin).
                // The sector filter is not passed: that screen reads "caracteristicas" as
                // Caracteristica, not Tag.
                Intent i = new Intent(ListadoCercaDeOfflineActivity.this, ListadoPuntosMapaCercaDeOfflineActivity.class);
                i.putExtra("sector", sectorPadre);
                i.putParcelableArrayListExtra("ubicaciones", arrayUbicaciones);
                // The location the distances were measured from, so the map matches the list.
                i.putExtra("location", location);
                i.putExtra("filtrar", false);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        ((Button) findViewById(R.id.b_filtrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ListadoCercaDeOfflineActivity.this, FiltrosCercaDeOfflineActivity.class);
                i.putExtra("sector", sectorPadre);
                // The current filter is sent along so the filter screen starts from it.
                if (caracteristicas != null)
                    i.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The answer comes back in onActivityResult under this request code.
                startActivityForResult(i, ConfigurationApp.REQUEST_CODE_FILTRAR);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        // No augmented reality screen exists (the online twin's launchAR is empty).
        findViewById(R.id.b_ar).setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    Ubicacion u = (Ubicacion) adapter.getItem(position);
                    // The detail gets the place's own sector, not the "cerca de" one.
                    if (isFicha) {
                        Intent i = new Intent(ListadoCercaDeOfflineActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
                        i.putExtra("sector", u.getSector());
                        i.putExtra("ubicacion", u);
                        startActivity(i);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    } else {
                        Intent i = new Intent(ListadoCercaDeOfflineActivity.this, UbicacionDetalleMapaActivity.class);
                        i.putExtra("sector", u.getSector());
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

        recargarListado();
    }

    /**
     * Shows the spinner and asks for the location; onCurrentLocation then reads the database.
     */
    private void recargarListado() {
        // The spinner stays until ObtenerUbicaciones finishes; INVISIBLE hides the list but keeps
        // its space in the layout.
        findViewById(R.id.cargando).setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        quieroCoordenadasGPS(true);
    }

    @Override
    public void onCurrentLocation(Location loc) {
        super.onCurrentLocation(loc);

        // A null fix falls back to locationRecibida; if both are null the dialog below is shown.
        location = loc != null ? loc : locationRecibida;

        // Set again here so that every location delivered hides the list until its own read ends.
        findViewById(R.id.cargando).setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        if (location != null) {
            // Each call starts a new read with the sector filter and the location as they are at
            // this moment.
            new ObtenerUbicaciones(ListadoCercaDeOfflineActivity.this, caracteristicas, location).execute();
        } else {
            // Without a location there is nothing to measure from: the only way out closes the
            // screen.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.app_name));
            alert.setMessage(getString(R.string.requiere_gps_cercade));
            alert.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });
            alert.setCancelable(false);
            alert.create().show();
        }
    }

    @Override
    public void onPause() {
        // The ad view follows the activity: it pauses before the activity pauses, resumes after it
        // resumes and is destroyed before it.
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
        // The received location is saved, not the last fix; onCreate always calls recargarListado,
        // so a new fix is requested after recreation anyway.
        outState.putParcelable("location", locationRecibida);
        super.onSaveInstanceState(outState);
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Result code 1 is set on every back press, whatever happened on this screen.
        setResult(1);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    public void limpiarBusqueda(View v) {
        // The text change reruns the search; an empty text matches every place, since any name
        // contains the empty string.
        etBuscar.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConfigurationApp.REQUEST_CODE_FILTRAR) {
            // 0 with data: chosen sectors; 1: back, nothing changes; 2: every sector.
            if (resultCode == 0 && data != null) {
                caracteristicas = data.getParcelableArrayListExtra("caracteristicas");
                recargarListado();
            } else if (resultCode == 2) {
                // ObtenerUbicaciones treats null the same as a list with nothing selected: every
                // sector.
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

        private ArrayList<Ubicacion> ubicaciones;

        /**
         * The list given at start is kept, so a reload that finishes during the search does not
         * change what this task filters.
         */
        public FiltroUbicacionesAsync(ArrayList<Ubicacion> arrayUbicacionesTotales) {
            this.ubicaciones = arrayUbicacionesTotales;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(String... strings) {
            ArrayList<Ubicacion> listado = new ArrayList<>();
            try {
                if (strings != null && strings.length > 0 && ubicaciones != null) {
                    // Both sides are lowercased with the default locale, which makes the match
                    // case-insensitive.
                    String buscar = strings[0].toLowerCase();
                    for (Ubicacion u : ubicaciones) {
                        // Info may be NULL in the offline database.
                        if (u.getNombre().toLowerCase().contains(buscar) ||
                                (u.getInformacion() != null && u.getInformacion().toLowerCase().contains(buscar)))
                            listado.add(u);
                    }
                } else {
                    // With no list to filter the input is returned as it is, which may be null.
                    listado = ubicaciones;
                }
            } catch (Exception e) {
                // On an error, the places matched so far are returned.
                Log.e(TAG, "Error: " + e.toString());
                e.printStackTrace();
            }
            return listado;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> ubicacions) {
            super.onPostExecute(ubicacions);
            // A null result leaves the previous list on screen.
            if (ubicacions != null) {
                arrayUbicaciones = ubicacions;
                // The adapter already exists here, because the full list is only set in the same
                // step that creates it.
                adapter.setItems(arrayUbicaciones);
                if (arrayUbicaciones.size() == 0)
                    findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.tv_no_result).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads every place with coordinates from the offline database (only the chosen sectors when
     * a sector filter is set), keeps the MAX_UBICACIONES nearest to the location, nearest first,
     * each with its sector set.
     */
    private class ObtenerUbicaciones extends AsyncTask<Void, Void, ArrayList<Ubicacion>> {

        private Context context;
        private ArrayList<Tag> sectoresSeleccionados;
        private Location location;

        public ObtenerUbicaciones(Context context, ArrayList<Tag> sectoresSeleccionados, Location location) {
            this.context = context;
            this.sectoresSeleccionados = sectoresSeleccionados;
            this.location = location;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(Void... voids) {
            ArrayList<Ubicacion> ubicaciones = new ArrayList<>();
            Cursor cursor = null;
            try {
                // No selected sector means every sector, as the online request omits SectoresID.
                HashSet<Integer> sectores = new HashSet<>();
                if (sectoresSeleccionados != null) {
                    for (Tag t : sectoresSeleccionados) {
                        // Tags not marked as selected are skipped, so a list with nothing selected
                        // also means every sector.
                        if (t.isSeleccionado())
                            sectores.add(t.getAtributoId());
                    }
                }

                // Passed as strings because distanceBetween takes the database's text columns in
                // the same form.
                String lat = "" + location.getLatitude();
                String lng = "" + location.getLongitude();

                // First pass on the cursor's own columns only: distance per place, places without
                // valid coordinates left out.
                ArrayList<Ubicacion> candidatas = new ArrayList<>();
                cursor = GestorUbicaciones.getInstance(context).getAllUbicaciones();
                while (cursor.moveToNext()) {
                    int sectorId = cursor.getInt(cursor.getColumnIndex(GestorUbicaciones.TUbicaciones.SECTOR_ID));
                    // Example: with the filter {3, 7}, a place of sector 5 is skipped before any
                    // distance is measured.
                    if (!sectores.isEmpty() && !sectores.contains(sectorId))
                        continue;
                    float distancia = UtilElioLocation.distanceBetween(
                            cursor.getString(cursor.getColumnIndex(GestorUbicaciones.TUbicaciones.GPS_LAT)),
                            cursor.getString(cursor.getColumnIndex(GestorUbicaciones.TUbicaciones.GPS_LONG)),
                            lat, lng);
                    if (distancia == -1)
                        continue;
                    // Holds only the id and the distance, enough for sorting; the full record is
                    // read later, and only for the nearest places.
                    Ubicacion c = new Ubicacion(cursor.getInt(cursor.getColumnIndex(GestorUbicaciones.TUbicaciones._ID)), null);
                    c.setDistancia(distancia);
                    candidatas.add(c);
                }
                // The comparator puts the nearest first, which lets the loop below stop after
                // MAX_UBICACIONES.
                Collections.sort(candidatas, new UbicacionDistanciaComparador());

                // Full record only for the nearest ones.
                for (Ubicacion c : candidatas) {
                    // Example: if 4 of the nearest 54 places have no record or no sector, 54 are
                    // read to keep 50.
                    if (ubicaciones.size() >= MAX_UBICACIONES)
                        break;
                    Ubicacion u = GestorUbicaciones.getInstance(context).getUbicacionFromUbicacionId(context, c.getUbicacionID());
                    if (u == null)
                        continue;
                    // A place whose sector is not found is dropped, because its sector and sector
                    // colour are set from it.
                    Sectores s = GestorSectores.getInstance(context).getSectorWithId(context, "" + u.getSectorid());
                    if (s == null)
                        continue;
                    // The distance from the first pass is copied onto the full record.
                    u.setDistancia(c.getDistancia());
                    u.setSector(s);
                    u.setSectorColor(s.getColor());
                    ubicaciones.add(u);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error: " + e.toString());
                e.printStackTrace();
            } finally {
                // Closed in finally so the cursor is released even when either pass throws.
                if (cursor != null)
                    cursor.close();
            }
            // On an error the places collected so far are returned, possibly an empty list.
            return ubicaciones;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> ubicacions) {
            super.onPostExecute(ubicacions);
            // The activity may already be closing, for example after the no-location dialog or a
            // back press; its views are then left alone.
            if (isFinishing())
                return;

            findViewById(R.id.cargando).setVisibility(View.GONE);
            // An empty result disables the map button and shows the no-result layout; the full
            // list and the adapter keep their previous values.
            if (ubicacions != null && ubicacions.size() > 0) {
                findViewById(R.id.tv_no_result).setVisibility(View.GONE);
                findViewById(R.id.b_ver_mapa).setEnabled(true);
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.lv_ubicaciones)));
                // Both fields start as the same instance; a search later replaces only
                // arrayUbicaciones.
                arrayUbicacionesTotales = ubicacions;
                arrayUbicaciones = ubicacions;
                // A new adapter is built for each read; searches later only call setItems on it.
                adapter = new UbicacionesCercaDeAdapter(context, ubicacions, sectorPadre.getColor() - 16777216);
                listView.setAdapter(adapter);
            } else {
                findViewById(R.id.b_ver_mapa).setEnabled(false);
                viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.no_result_layout)));
            }
        }
    }

}
