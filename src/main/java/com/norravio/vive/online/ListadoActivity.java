/*
 * Shows a sector's locations near the user's position, downloaded with the current characteristic
 * filters. The user can search them, open one, see them on a map, change the filters or start AR.
 * When online, onCreate calls quieroCoordenadasGPS; a location delivered to onCurrentLocation
 * starts the download, whose result arrives in ubicaciones(). Two lists are kept:
 * arrayUbicacionesTotales holds the whole download and arrayUbicaciones the subset matching the
 * search box, which the map and AR buttons use. Filters are edited in FiltrosUbicacionesActivity,
 * and its result code decides in onActivityResult whether to reload.
 */
package com.norravio.vive.online;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.models.UbicacionData;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAR;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaUbicacionesAsync;

import java.util.ArrayList;

public class ListadoActivity extends BaseActivity implements DescargaUbicacionesAsync.UbicacionesDescargadasListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private final static String TAG = ListadoActivity.class.getSimpleName();

    private Sectores sectorPadre;

    private AutoCompleteTextView etBuscar;
    /**
     * Chooses which detail screen a tapped row opens; it comes from the intent extra and defaults
     * to false.
     */
    private boolean isFicha;

    private ListView listView;

    private ViewFlipper viewFlipper;

    /**
     * Full list from the last non-empty download. The search always filters this list, never the
     * already narrowed one.
     */
    private ArrayList<Ubicacion> arrayUbicacionesTotales;

    /**
     * Characteristic filters sent with each download. Null means no filtering, both on first start
     * and after the show-all result.
     */
    private ArrayList<Caracteristica> caracteristicas;

    private AdView adView;
    private UbicacionesAdapter adapter;
    /**
     * Currently displayed subset; until a search narrows it, it is the same list object as the
     * totals.
     */
    private ArrayList<Ubicacion> arrayUbicaciones;
    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult.
     */
    private final int PERM_CAMARA = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listado);

        // Lists are restored only on recreation. The download still runs, since onCreate requests
        // coordinates whenever a connection is present.
        if (savedInstanceState == null) {
            sectorPadre = getIntent().getParcelableExtra("sector");
            isFicha = getIntent().getBooleanExtra("isFicha", false);
        }
        else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            isFicha = savedInstanceState.getBoolean("isFicha");
            caracteristicas = savedInstanceState.getParcelableArrayList("caracteristicas");
            arrayUbicacionesTotales = savedInstanceState.getParcelableArrayList("ubicacionesTotales");
            arrayUbicaciones = savedInstanceState.getParcelableArrayList("ubicaciones");
        }

        // Publicidad admod
        adView = (AdView) findViewById(R.id.admod_banner_listado);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER_1")
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER_2")
                .build();
        adView.loadAd(adRequest);
        // The banner is shown only once an ad loads and is hidden on failure, so a failed ad
        // leaves no empty slot.
        adView.setAdListener(new AdListener(){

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

        viewFlipper = (ViewFlipper)findViewById(R.id.view_flipper_listado);

        // Analytics
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), sectorPadre.getNombreSector());

        // Lowers the color's alpha byte by one, e.g. 0xFF336699 becomes 0xFE336699. The same value
        // tints the search text and the adapter rows.
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor()-0x01000000);
        ((TextView)findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this,  (ImageView)findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        listView = (ListView) findViewById(R.id.lv_ubicaciones);
        View view = getLayoutInflater().inflate(R.layout.custom_autocompletetextview, null);
        // The search box is added as a list header, so it scrolls together with the rows.
        listView.addHeaderView(view);

        etBuscar = (AutoCompleteTextView) view.findViewById(R.id.et_buscar);
        etBuscar.setTextColor(sectorPadre.getColor() - 0x01000000);
        etBuscar.setTypeface(ConfigurationApp.getFont(this));

        etBuscar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String buscar = s.toString();
                // Each keystroke starts a new background filter over the full list. Empty text
                // matches every location, because any string contains "".
                new FiltroUbicacionesAsync(arrayUbicacionesTotales).execute(new String[]{buscar});
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        ((Button) findViewById(R.id.b_ver_mapa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListadoActivity.this, ListadoPuntosMapaActivity.class);
                intent.putExtra("sector", sectorPadre);
                // Sends the searched subset, so the map shows what the search box left.
                intent.putParcelableArrayListExtra("ubicaciones", arrayUbicaciones);
                intent.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });


        ((Button) findViewById(R.id.b_filtrar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListadoActivity.this, FiltrosUbicacionesActivity.class);
                intent.putExtra("sector", sectorPadre);

                // Current filters are passed so the filter screen opens with them selected;
                // without them, that screen downloads the characteristics itself.
                if (caracteristicas != null) {
                    intent.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // REQUEST_CODE_FILTRAR is matched in onActivityResult.
                startActivityForResult(intent, ConfigurationApp.REQUEST_CODE_FILTRAR);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        ((Button) findViewById(R.id.b_ar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // AR needs at least one location, and the first one's distance decides through
                // UtilAR.canUseAR whether AR may start.
                if (arrayUbicaciones == null || arrayUbicaciones.isEmpty()) {
                    return;
                }

                Ubicacion ub = arrayUbicaciones.get(0);
                if (!UtilAR.canUseAR(ListadoActivity.this, ub.getDistancia())) {
                    return;
                }

                // Without camera permission, the permission is requested and launchAR runs later
                // from onRequestPermissionsResult if it is granted; with it, launchAR runs now.
                if (!Util.hasPermission(ListadoActivity.this, android.Manifest.permission.CAMERA)) {
                    Util.requestPermission(ListadoActivity.this, PERM_CAMARA, android.Manifest.permission.CAMERA);
                }
                else {
                    launchAR();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                try {
                    // Any exception while reading the row or starting the screen is logged and the
                    // tap is ignored.
                    Ubicacion ub = (Ubicacion) adapter.getItem(position);

                    // isFicha picks the detail screen, and only the map detail screen is started
                    // with FLAG_ACTIVITY_CLEAR_TOP.
                    if (isFicha) {
                        Intent intent = new Intent(ListadoActivity.this, NuevaUbicacionDetalleActivity.class);
                        intent.putExtra("sector", sectorPadre);
                        intent.putExtra("ubicacion", ub);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    }
                    else {
                        Intent intent = new Intent(ListadoActivity.this, UbicacionDetalleMapaActivity.class);
                        intent.putExtra("sector", sectorPadre);
                        intent.putExtra("ubicacion", ub);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.toString());
                    e.printStackTrace();
                }
            }
        });

        // The spinner stays visible until ubicaciones() hides it.
        findViewById(R.id.cargando).setVisibility(View.VISIBLE);

        // When offline, a dialog that cannot be cancelled is shown, its only button closes the
        // activity, and nothing is downloaded.
        if (UtilConexion.checkConexion(this)) {
            quieroCoordenadasGPS(true);
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setMessage(getString(R.string.necesitas_conexion_datos));
            builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });

            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Launches AR only for this request code and only when the first result is a grant; a
        // denial or an empty result does nothing.
        if (requestCode == PERM_CAMARA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchAR();
        }
    }

    @Override
    public void onCurrentLocation(final Location location) {
        // Each location received starts a new download: the spinner is shown and the list made
        // invisible before the request goes out.
        super.onCurrentLocation(location);

        findViewById(R.id.cargando).setVisibility(View.VISIBLE);

        listView.setVisibility(View.INVISIBLE);

        // Descarga de ubicaciones
        UbicacionData data = new UbicacionData();
        data.sector = sectorPadre;
        data.location = location;
        // Uses caracteristicas as it is at this moment; after a filter change, onActivityResult
        // calls quieroCoordenadasGPS again so a new download can use the new filters.
        DescargaUbicacionesAsync descargaUbicaciones = new DescargaUbicacionesAsync(this, this, caracteristicas, sectorPadre.getSectorID(), ListadoActivity.this);
        descargaUbicaciones.execute(data);
    }

    @Override
    public void onPause() {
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

    /**
     * Saves the filters and both lists so a recreated activity starts with them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putBoolean("isFicha", isFicha);
        outState.putParcelableArrayList("caracteristicas", caracteristicas);
        outState.putParcelableArrayList("ubicacionesTotales", arrayUbicacionesTotales);
        outState.putParcelableArrayList("ubicaciones", arrayUbicaciones);

        super.onSaveInstanceState(outState);
    }

    public void atras (View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Same slide-out exit animation as the filter screen.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }


    /**
     * Filters a location list off the main thread. doInBackground keeps locations whose name or
     * information contains the search text, ignoring case, and onPostExecute shows them.
     */
    private class FiltroUbicacionesAsync extends AsyncTask<String, Void, ArrayList<Ubicacion>> {

        private ArrayList<Ubicacion> ubicaciones;

        public FiltroUbicacionesAsync(ArrayList<Ubicacion> ubicaciones) {
            this.ubicaciones = ubicaciones;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(String... params) {
            ArrayList<Ubicacion> arrayFiltrado = new ArrayList<Ubicacion>();

            try {
                // With no parameter, the input list is returned as it is. With "pla", a location
                // named "Plaza" matches, as does any whose information mentions "playa".
                if (params != null && params.length > 0) {
                    String buscar = params[0];

                    for (Ubicacion ubicacion : ubicaciones) {
                        if (ubicacion.getNombre().toLowerCase().contains(buscar.toLowerCase()) ||
                                ubicacion.getInformacion().toLowerCase().contains(buscar.toLowerCase())) {
                            arrayFiltrado.add(ubicacion);
                        }
                    }
                }
                else {
                    return ubicaciones;
                }
            }
            catch (Exception e) {
                Log.e(TAG, "Error: " + e.toString());
            }

            return arrayFiltrado;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> ubicacionesFiltradas) {
            super.onPostExecute(ubicacionesFiltradas);

            // A non-null result replaces the displayed subset and toggles the no-result text. The
            // totals list stays intact, so the next search starts from every location.
            if (ubicacionesFiltradas != null) {
                arrayUbicaciones = ubicacionesFiltradas;
                adapter.setItems(arrayUbicaciones);
                if (arrayUbicaciones.size() == 0) {
                    findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.tv_no_result).setVisibility(View.GONE);
                }
            }

        }

    }

    @Override
    public void ubicaciones(ArrayList<Ubicacion> ubicaciones) {

        findViewById(R.id.cargando).setVisibility(View.GONE);

        // An empty download disables the map and AR buttons and flips to the no-result layout, and
        // one with entries enables them again. The previous lists and adapter are left as they
        // were after an empty one.
        if (ubicaciones.size() > 0) {
            findViewById(R.id.tv_no_result).setVisibility(View.GONE);
            this.findViewById(R.id.b_ver_mapa).setEnabled(true);
            this.findViewById(R.id.b_ar).setEnabled(true);
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.lv_ubicaciones)));
            // Both fields refer to the same list until a search narrows arrayUbicaciones.
            arrayUbicacionesTotales = ubicaciones;
            arrayUbicaciones = ubicaciones;
            // A new adapter is built for each non-empty download; the search task later swaps its
            // items through setItems.
            adapter = new UbicacionesAdapter(this, ubicaciones, sectorPadre.getColor() - 0x01000000);
            this.listView.setAdapter(adapter);
        }
        else {
            this.findViewById(R.id.b_ver_mapa).setEnabled(false);
            this.findViewById(R.id.b_ar).setEnabled(false);
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.no_result_layout)));
        }
    }

    /**
     * Clearing the text fires the text watcher with an empty string, which brings back every
     * location.
     */
    public void limpiarBusqueda(View view) {
        etBuscar.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // Result codes come from FiltrosUbicacionesActivity: 0 with data applies new filters, 1
        // keeps everything as it is, and 2 drops all filters. Codes 0 and 2 reload by calling
        // quieroCoordenadasGPS.
        switch (requestCode) {
            // Filtrado activity
            case ConfigurationApp.REQUEST_CODE_FILTRAR:
                if (resultCode == 0 && resultData != null) {
                    caracteristicas = resultData.getParcelableArrayListExtra("caracteristicas");
                    quieroCoordenadasGPS(true);
                }
                else if (resultCode == 1) {

                }
                else if (resultCode == 2) {
                    caracteristicas = null;
                    quieroCoordenadasGPS(true);
                }

                break;
            default:

                break;
        }
    }

    /**
     * Entry point for AR once the camera permission is held; called from the AR button and from
     * onRequestPermissionsResult.
     */
    private void launchAR () {
    }
}
