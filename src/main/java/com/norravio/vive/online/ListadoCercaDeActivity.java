/*
 * Lists places near a point for one sector, with a text search, a filter screen, a map view and an
 * AR button. onCreate reads the sector and mode from the intent or the saved state, wires the
 * views and calls recargarListado. That method gets a location and passes it to onCurrentLocation,
 * which starts DescargaUbicacionesCercaDeAsync; its result comes back in ubicaciones. The full
 * download is kept in arrayUbicacionesTotales, while arrayUbicaciones holds what the search
 * currently shows. Each keystroke runs FiltroUbicacionesAsync over the full list, and filter
 * choices return through onActivityResult to trigger a new download.
 */
package com.norravio.vive.online;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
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
import com.norravio.vive.ListadoPuntosMapaCercaDeActivity;
import com.norravio.vive.R;
import com.norravio.vive.UbicacionDetalleMapaActivity;
import com.norravio.vive.ViveApplication;
import com.norravio.vive.adapter.UbicacionesCercaDeAdapter;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Tag;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.models.UbicacionData;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAR;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaUbicacionesCercaDeAsync;

import java.util.ArrayList;

public class ListadoCercaDeActivity extends BaseActivity implements DescargaUbicacionesCercaDeAsync.UbicacionesCercaDeDescargadasListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private final static String TAG = ListadoActivity.class.getSimpleName();
    /**
     * Request code for the camera permission; onRequestPermissionsResult launches AR only when the
     * returned code equals it.
     */
    private final int PERM_CAMARA = 1;
    /**
     * Required: onCreate dereferences it for analytics, colours and the icon without a null check,
     * so the starting intent must carry a "sector" extra.
     */
    private Sectores sectorPadre;
    private ListView listView;
    private AutoCompleteTextView etBuscar;
    private AdView adView;
    private UbicacionesCercaDeAdapter adapter;
    private ViewFlipper viewFlipper;
    /**
     * When true, tapping a row opens NuevaUbicacionDetalleActivity; otherwise it opens
     * UbicacionDetalleMapaActivity.
     */
    private boolean isFicha;
    /**
     * Together with ubicacionDetalle, lists places near that location instead of the device: its
     * coordinates replace the GPS fix, its id goes to the download, and its name goes into the
     * title and adapter.
     */
    private boolean fromDetalleUbicacion;
    /**
     * Full result of the last non-empty download; search always filters from this list, so
     * deleting characters brings entries back.
     */
    private ArrayList<Ubicacion> arrayUbicacionesTotales;
    /**
     * List currently shown, either the full list or a search result; the map and AR buttons act on
     * it.
     */
    private ArrayList<Ubicacion> arrayUbicaciones;
    /**
     * Characteristic tags chosen in FiltrosCercaDeActivity and passed to each download; null means
     * no filter.
     */
    private ArrayList<Tag> caracteristicas;
    private Ubicacion ubicacionDetalle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado);

        // A fresh start reads the intent; after recreation every field, including the downloaded
        // lists, comes from the keys written in onSaveInstanceState, which must stay in step with
        // these.
        if (savedInstanceState == null) {
            sectorPadre = getIntent().getParcelableExtra("sector");
            // Both fields are read only if the extra exists, so without it they stay false and
            // null.
            if (getIntent().hasExtra("fromDetalleUbicacion")) {
                fromDetalleUbicacion = getIntent().getBooleanExtra("fromDetalleUbicacion", false);
                ubicacionDetalle = getIntent().getParcelableExtra("ubicacionDetalle");
            }
            isFicha = getIntent().getBooleanExtra("isFicha", false);
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            isFicha = savedInstanceState.getBoolean("isFicha");
            fromDetalleUbicacion = savedInstanceState.getBoolean("fromDetalleUbicacion");
            ubicacionDetalle = savedInstanceState.getParcelable("ubicacionDetalle");
            caracteristicas = savedInstanceState.getParcelableArrayList("caracteristicas");
            arrayUbicacionesTotales = savedInstanceState.getParcelableArrayList("ubicacionesTotales");
            arrayUbicaciones = savedInstanceState.getParcelableArrayList("ubicaciones");
        }

        // The listener below shows the banner once an ad loads and removes it from the layout
        // (GONE) if loading fails.
        adView = (AdView) findViewById(R.id.admod_banner_listado);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("E4198D72AA49CFCC3EE008FFAD049A8F")
                .build();
        adView.loadAd(adRequest);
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
        // Subtracting 0x01000000 makes the stored 0x00RRGGBB colour opaque, as on the other
        // screens. The same arithmetic is used for the search text and the adapter.
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 0x01000000);
        TextView tvNavTop = (TextView)findViewById(R.id.nav_top_title);
        // In the near-a-location mode the title is the nearby-places label, a space and that
        // location's name; otherwise it is the sector name.
        if (fromDetalleUbicacion) {
            tvNavTop.setText(getString(R.string.titulo_ubicaciones_cercanas) + " " + ubicacionDetalle.getNombre());
        } else {
            tvNavTop.setText(sectorPadre.getNombreSector());
        }
        UtilImagen.loadImagen(this, (ImageView)findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        listView = (ListView) findViewById(R.id.lv_ubicaciones);
        // The search box is a list header, so it scrolls with the rows; it is added before any
        // adapter is set, which older ListView versions require.
        View header = getLayoutInflater().inflate(R.layout.custom_autocompletetextview, null);
        listView.addHeaderView(header);
        etBuscar = (AutoCompleteTextView) header.findViewById(R.id.et_buscar);
        etBuscar.setTextColor(sectorPadre.getColor() - 0x01000000);
        etBuscar.setTypeface(ConfigurationApp.getFont(this));
        etBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change starts a new filter task over the full list, so several tasks may be
                // running; each one replaces the shown items when it finishes.
                String consulta = s.toString();
                FiltroUbicacionesAsync filtroUbicacionesAsync = new FiltroUbicacionesAsync(arrayUbicacionesTotales);
                filtroUbicacionesAsync.execute(consulta);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button bVerMapa = (Button) findViewById(R.id.b_ver_mapa);
        bVerMapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListadoCercaDeActivity.this, ListadoPuntosMapaCercaDeActivity.class);
                // The map receives the currently filtered list, not the full download.
                intent.putParcelableArrayListExtra("ubicaciones", arrayUbicaciones);
                intent.putExtra("sector", sectorPadre);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        Button bFiltrar = (Button) findViewById(R.id.b_filtrar);
        bFiltrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListadoCercaDeActivity.this, FiltrosCercaDeActivity.class);
                intent.putExtra("sector", sectorPadre);
                // Current filters are sent so the filter screen can show them; with none, the
                // extra is left out.
                if (caracteristicas != null) {
                    intent.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // REQUEST_CODE_FILTRAR must match the check in onActivityResult.
                startActivityForResult(intent, ConfigurationApp.REQUEST_CODE_FILTRAR);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        Button bAR = (Button) findViewById(R.id.b_ar);
        bAR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arrayUbicaciones == null || arrayUbicaciones.isEmpty()) {
                    return;
                }
                // Nothing happens without shown entries; the first shown entry's distance decides
                // whether AR is allowed.
                Ubicacion ubicacion = arrayUbicaciones.get(0);
                boolean canARBeUsed = UtilAR.canUseAR(ListadoCercaDeActivity.this, ubicacion.getDistancia());
                if (!canARBeUsed) {
                    return;
                }

                // With the camera permission already granted, AR launches at once; otherwise the
                // answer comes back in onRequestPermissionsResult under PERM_CAMARA.
                if (Util.hasPermission(ListadoCercaDeActivity.this, Manifest.permission.CAMERA)) {
                    launchAR();
                } else {
                    Util.requestPermission(ListadoCercaDeActivity.this, PERM_CAMARA, Manifest.permission.CAMERA);
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Both branches look up the sector by the tapped location's own sector id,
                    // which may differ from sectorPadre. Any exception is only logged, and the tap
                    // then does nothing.
                    Ubicacion ubicacion = (Ubicacion) adapter.getItem(position);
                    if (isFicha) {
                        Intent intent = new Intent(ListadoCercaDeActivity.this, NuevaUbicacionDetalleActivity.class);
                        String sectorIdUbicacion = "" + ubicacion.getSectorid();
                        Sectores sector = GestorSectores.getInstance(ListadoCercaDeActivity.this).getSectorWithId(ListadoCercaDeActivity.this, sectorIdUbicacion);
                        intent.putExtra("sector", sector);
                        intent.putExtra("ubicacion", ubicacion);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    } else {
                        Intent intent = new Intent(ListadoCercaDeActivity.this, UbicacionDetalleMapaActivity.class);
                        String sectorIdUbicacion = "" + ubicacion.getSectorid();
                        Sectores sector = GestorSectores.getInstance(ListadoCercaDeActivity.this).getSectorWithId(ListadoCercaDeActivity.this, sectorIdUbicacion);
                        intent.putExtra("sector", sector);
                        intent.putExtra("ubicacion", ubicacion);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Error: " + ex.toString());
                    ex.printStackTrace();
                }
            }
        });

        // The loading view is shown and a reload requested on every creation, including after
        // recreation with restored lists.
        findViewById(R.id.cargando).setVisibility(View.VISIBLE);
        recargarListado();
    }

    private void launchAR() {
        // No AR screen is launched.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // AR launches only if the first result is a grant for this request code; a denial does
        // nothing.
        if (requestCode == PERM_CAMARA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchAR();
        }
    }

    private void recargarListado() {
        // Without a connection nothing is requested, and the loading view stays as it is.
        if (UtilConexion.checkConexion(this)){
            // In the near-a-location mode, the stored coordinates are fed straight to
            // onCurrentLocation instead of a GPS fix; they must parse as doubles or parseDouble
            // throws. Otherwise quieroCoordenadasGPS(true) asks for the device's position.
            if (fromDetalleUbicacion && ubicacionDetalle != null) {
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLongitude(Double.parseDouble(ubicacionDetalle.getGpsLong()));
                location.setLatitude(Double.parseDouble(ubicacionDetalle.getGpsLat()));
                onCurrentLocation(location);
            } else {
                quieroCoordenadasGPS(true);
            }
        }
    }

    @Override
    public void onCurrentLocation(Location loc) {
        super.onCurrentLocation(loc);

        // The list is hidden while loading; ubicaciones hides the loading view again when results
        // arrive.
        findViewById(R.id.cargando).setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        UbicacionData ubicacionData = new UbicacionData();
        ubicacionData.sector = sectorPadre;
        ubicacionData.location = loc;

        DescargaUbicacionesCercaDeAsync downloadTask = null;

        if (fromDetalleUbicacion && ubicacionDetalle != null) {
            // In the near-a-location mode the location's id is passed as text. Both variants send
            // the current filters, which may be null.
            downloadTask = new DescargaUbicacionesCercaDeAsync(this, this, caracteristicas, ubicacionDetalle.getUbicacionID() + "", this);
        } else {
            downloadTask = new DescargaUbicacionesCercaDeAsync(this, this, caracteristicas, this);
        }
        // A null location ends the screen: the dialog cannot be cancelled, and its only button
        // calls finish.
        if (loc != null) {
            downloadTask.execute(ubicacionData);
        } else {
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
        // The ad view follows the activity lifecycle: it is paused before the base pause, resumed
        // after the base resume and destroyed before the base destroy.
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
        // Keys here must match those read in onCreate; the lists are saved so they can be restored
        // after recreation.
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putBoolean("isFicha", isFicha);
        outState.putBoolean("fromDetalleUbicacion", fromDetalleUbicacion);
        outState.putParcelable("ubicacionDetalle", ubicacionDetalle);
        outState.putParcelableArrayList("caracteristicas", caracteristicas);
        outState.putParcelableArrayList("ubicacionesTotales", arrayUbicacionesTotales);
        outState.putParcelableArrayList("ubicaciones", arrayUbicaciones);

        super.onSaveInstanceState(outState);
    }

    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity; the transition
        // is then overridden for the closing slide.
        setResult(1);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    @Override
    public void ubicaciones(ArrayList<Ubicacion> arrayUbicaciones) {
        // Download callback. A non-empty result becomes both the full and the shown list and gets
        // a new adapter, so any search text typed earlier is not reapplied to it.
        findViewById(R.id.cargando).setVisibility(View.GONE);
        if (arrayUbicaciones.size() > 0) {
            findViewById(R.id.tv_no_result).setVisibility(View.GONE);
            findViewById(R.id.b_ver_mapa).setEnabled(true);
            findViewById(R.id.b_ar).setEnabled(true);
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.lv_ubicaciones)));

            // Both fields point to the same list object until a search replaces arrayUbicaciones.
            this.arrayUbicacionesTotales = arrayUbicaciones;
            this.arrayUbicaciones = arrayUbicaciones;

            if (fromDetalleUbicacion) {
                adapter = new UbicacionesCercaDeAdapter(this, arrayUbicaciones, sectorPadre.getColor() - 0x01000000, fromDetalleUbicacion, ubicacionDetalle.getNombre());
            } else {
                adapter = new UbicacionesCercaDeAdapter(this, arrayUbicaciones, sectorPadre.getColor() - 0x01000000);
            }
            listView.setAdapter(adapter);
        } else {
            // A later download with entries enables them again.
            findViewById(R.id.b_ver_mapa).setEnabled(false);
            findViewById(R.id.b_ar).setEnabled(false);
            // The previous lists are left untouched, so a search after an empty download still
            // filters the earlier results.
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.no_result_layout)));
        }
    }

    public void limpiarBusqueda(View view) {
        // Clearing the text fires onTextChanged, and a filter with an empty query keeps every
        // entry, since every string contains the empty string.
        etBuscar.setText("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_FILTRAR comes from the filter button. Result 0 with data applies new filters
        // and reloads, 1 keeps everything, and 2 clears the filters and reloads. Other codes are
        // ignored.
        if (requestCode == ConfigurationApp.REQUEST_CODE_FILTRAR) {
            if (resultCode == 0 && data != null) {
                caracteristicas = data.getParcelableArrayListExtra("caracteristicas");
                recargarListado();
            } else {
                if (resultCode == 1) {
                    // nothing to reload
                } else {
                    if (resultCode == 2) {
                        caracteristicas = null;
                        recargarListado();
                    }
                }
            }
        }
    }

    /**
     * Filters a given list off the main thread by case-insensitive substring match on name or
     * information, then hands the result to the adapter on the main thread.
     */
    private class FiltroUbicacionesAsync extends AsyncTask<String, Void, ArrayList<Ubicacion>> {

        private ArrayList<Ubicacion> ubicaciones;

        public FiltroUbicacionesAsync(ArrayList<Ubicacion> ubicaciones) {
            this.ubicaciones = ubicaciones;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(String... params) {
            ArrayList<Ubicacion> ubicacionesFiltradas = new ArrayList<>();
            try {
                // Example: query "pla" keeps a location named "Plaza Mayor", because both sides
                // are lower-cased before contains. Without a query, the input list itself is
                // returned, not a copy.
                if (params != null && params.length > 0) {
                    String consulta = params[0];
                    for (Ubicacion ubicacion : ubicaciones) {
                        if (ubicacion.getNombre().toLowerCase().contains(consulta.toLowerCase()) ||
                                ubicacion.getInformacion().toLowerCase().contains(consulta.toLowerCase())) {
                            ubicacionesFiltradas.add(ubicacion);
                        }
                    }
                } else {
                    ubicacionesFiltradas = ubicaciones;
                }
            } catch (Exception ex) {
                // On an exception, such as a null name, the error is logged and the matches
                // gathered up to that point are returned.
                Log.e(TAG, "Error: " + ex.toString());
            }
            return ubicacionesFiltradas;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> result) {
            super.onPostExecute(result);

            // Only the shown list changes; arrayUbicacionesTotales keeps the full download for the
            // next keystroke. The no-result text is toggled here without switching the view
            // flipper.
            if (result != null) {
                arrayUbicaciones = result;
                adapter.setItems(arrayUbicaciones);
                if (arrayUbicaciones.size() == 0) {
                    findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.tv_no_result).setVisibility(View.GONE);
                }
            }
        }
    }
}
