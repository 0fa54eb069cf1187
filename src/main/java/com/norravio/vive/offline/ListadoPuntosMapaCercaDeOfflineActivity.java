/*
 * Draws a sector's list of locations as pins on a Google map, with each pin's distance as its
 * snippet, and then hands the sector's KML route files from local storage to CargarRutasAsync. The
 * sector, locations, selected characteristics, a location and a filter flag come from the
 * launching intent or, after recreation, from the saved state. Drawing starts from onMapReady,
 * from onStart once the map exists, from the Play Services result and, if mapa is already set,
 * from onCreate. Each path either draws the list directly for SECTOR_ID_CARRIL_BICI or goes
 * through cargaUbicaciones and ubicaciones, which clear the map first. cargarUbicaciones builds
 * markers on a worker thread and posts every map change back through handler, filling parametros
 * so that an info-window tap can open the matching detail screen.
 */
package com.norravio.vive.offline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norravio.vive.R;
import com.norravio.vive.TranviaDetalleActivity;
import com.norravio.vive.ViveApplication;
import com.norravio.vive.adapter.CustomInfoWindowAdapter;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.RutaKMLData;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.other.CargarRutasAsync;
import com.norravio.vive.other.SD;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.util.UtilMapa;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements OnMapReadyCallback so that the map fragment can hand over the GoogleMap. Until then
 * mapa stays null, and most drawing paths either check for that or wait for onMapReady.
 */
public class ListadoPuntosMapaCercaDeOfflineActivity extends
        FragmentActivity implements OnMapReadyCallback {
    /**
     * Created together with the activity, so it posts to the main thread's looper.
     * cargarUbicaciones uses it to run each map and view change from its worker thread on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Maps each marker added by cargarUbicaciones to its location, so that an info-window tap can
     * find what to open. Replaced at the start of each cargarUbicaciones run and filled from
     * posted runnables on the main thread.
     */
    HashMap<Marker, Ubicacion> parametros;
    /**
     * Read from the intent's location extra. Otherwise only written to and read back from the
     * saved state.
     */
    private Location myLocation;
    
    /**
     * The points to draw, as passed in by the caller. A filter result does not replace this list;
     * it only changes caracteristicas.
     */
    private ArrayList<Ubicacion> ubicaciones;
    /**
     * Must be present, because onCreate reads its colour, name and icon straight away. Its id
     * selects the drawing path, the detail screen and the filter screen.
     */
    private Sectores sectorPadre;
    /**
     * Selected characteristics, or null when none are selected. Sent to the filter screen and
     * handed to the KML loader as the selected tags.
     */
    private ArrayList<Caracteristica> caracteristicas;
    private GoogleMap mapa;
    /**
     * The map fragment's view, which UtilMapa.panToMarkers needs to fit the camera to the markers.
     */
    private View mapaView;
    /**
     * When false, the filter footer is hidden. Defaults to true when the intent has no filtrar
     * extra.
     */
    private boolean filtrar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_puntos_mapa);
        // A fresh start reads the intent. A recreation reads the keys written by
        // onSaveInstanceState, where the sector is stored under sectorPadre rather than sector.
        if (savedInstanceState == null) {
            this.sectorPadre = getIntent().getParcelableExtra("sector");
            this.ubicaciones = getIntent().getParcelableArrayListExtra(
                    "ubicaciones");
            // caracteristicas stays null unless the caller sent it, which means no filter is
            // active.
            if (getIntent().hasExtra("caracteristicas")) {
                this.caracteristicas = getIntent().getParcelableArrayListExtra(
                        "caracteristicas");
            }
            this.myLocation = getIntent().getParcelableExtra("location");
            if (getIntent().hasExtra("filtrar")) {
                this.filtrar = getIntent().getExtras().getBoolean("filtrar");
            } else {
                this.filtrar = true;
            }
        } else {
            this.sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            this.ubicaciones = savedInstanceState
                    .getParcelableArrayList("ubicaciones");
            this.caracteristicas = savedInstanceState
                    .getParcelableArrayList("caracteristicas");
            this.myLocation = savedInstanceState.getParcelable("location");
            this.filtrar = savedInstanceState.getBoolean("filtrar");
        }
        UtilAnalytics.sendScreen((ViveApplication) getApplication(),
                "Ubicaciones Mapa");
        findViewById(R.id.nav_top_container).setBackgroundColor(
                sectorPadre.getColor() - 0x1000000);
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre
                .getNombreSector());
        UtilImagen.loadImagen(this,
                (ImageView) findViewById(R.id.nav_top_image),
                "file:///" + sectorPadre.getImagenIcono(), false, null);
        // Handling Google Play Services not available
        int available = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // REQUEST_CODE_GOOGLE is the case in onActivityResult that repeats the map setup.
        if (available != ConnectionResult.SUCCESS) {
            // getErrorDialog can return null for an error with no resolution. Nothing is then
            // shown, and the map is not requested from here.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(available, this, ConfigurationApp.REQUEST_CODE_GOOGLE);
            if (errorDialog != null) errorDialog.show();
        } else {
            // getMapAsync returns at once and delivers the map to onMapReady later. The setup
            // block below runs only if mapa is already non-null; otherwise onMapReady performs the
            // same setup when the map arrives.
            if (mapa == null) {
                ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map)).getMapAsync(this);
                // Kept for panToMarkers, which needs the view to build the camera update.
                mapaView = ((SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map)).getView();
            }
            if (mapa != null) {
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapa.setMyLocationEnabled(true);
                mapa.getUiSettings().setZoomControlsEnabled(true);
                mapa.getUiSettings().setCompassEnabled(true);
                mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
                // SECTOR_ID_CARRIL_BICI hides the filter footer and draws the current list without
                // going through ubicaciones(), so the map is not cleared and no empty-list message
                // is shown.
                if (sectorPadre.getSectorID() == ConfigurationApp.SECTOR_ID_CARRIL_BICI) {
                    findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
                    cargarUbicaciones();

                } else {
                    if (!filtrar)
                        findViewById(R.id.ll_footer_mapa).setVisibility(
                                View.GONE);
                    // cargaUbicaciones shows the loading view and redraws the stored list from a
                    // cleared map.
                    cargaUbicaciones(mapa.getMyLocation());
                }
                mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // The Marker object itself is the key, so only markers added by
                        // cargarUbicaciones in its latest run are found here.
                        Ubicacion ubicacion = parametros.get(marker);
                        // SECTOR_ID_TRANVIA opens TranviaDetalleActivity and every other sector
                        // opens the offline detail screen. The sector passed on is looked up from
                        // the location's own sector id, not taken from sectorPadre.
                        if (sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_TRANVIA) {
                        Intent intent = new Intent(
                                ListadoPuntosMapaCercaDeOfflineActivity.this,
                                NuevaUbicacionDetalleOfflineActivity.class);
                        intent.putExtra(
                                "sector",
                                GestorSectores.getInstance(
                                        ListadoPuntosMapaCercaDeOfflineActivity.this)
                                        .getSectorWithId(
                                                ListadoPuntosMapaCercaDeOfflineActivity.this,
                                                "" + ubicacion.getSectorid()));
                        intent.putExtra("ubicacion", ubicacion);
                        // FLAG_ACTIVITY_CLEAR_TOP reuses a detail activity already in the task and
                        // finishes the activities above it, instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right,
                                R.anim.anim_fade_out);
                        } else {
                            Intent intent = new Intent(ListadoPuntosMapaCercaDeOfflineActivity.this,
                                    TranviaDetalleActivity.class);
                            intent.putExtra(
                                    "sector",
                                    GestorSectores.getInstance(
                                            ListadoPuntosMapaCercaDeOfflineActivity.this)
                                            .getSectorWithId(
                                                    ListadoPuntosMapaCercaDeOfflineActivity.this,
                                                    "" + ubicacion.getSectorid()));
                            intent.putExtra("ubicacion", ubicacion);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_right,
                                    R.anim.anim_fade_out);
                        }
                    }
                });

            }
        }
        // REQUEST_CODE_FILTRAR is the case in onActivityResult that applies the chosen filters.
        findViewById(R.id.b_filtrar).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = null;
                        // SECTOR_ID_AUTOBUSES and SECTOR_ID_TRANVIA use the transport filter
                        // screen; every other sector uses the general one.
                        if (sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_AUTOBUSES
                                && sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_TRANVIA) {
                            intent = new Intent(
                                    ListadoPuntosMapaCercaDeOfflineActivity.this,
                                    FiltrosUbicacionesOfflineActivity.class);
                        } else {
                            intent = new Intent(
                                    ListadoPuntosMapaCercaDeOfflineActivity.this,
                                    FiltrosTransporteOfflineActivity.class);
                        }
                        // The current selection is sent only when one exists.
                        intent.putExtra("sector", sectorPadre);
                        if (caracteristicas != null) {
                            intent.putParcelableArrayListExtra(
                                    "caracteristicas", caracteristicas);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, ConfigurationApp.REQUEST_CODE_FILTRAR);
                        overridePendingTransition(R.anim.anim_slide_in_right,
                                R.anim.anim_fade_out);
                    }
                });
        findViewById(R.id.b_satelite).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Does nothing before onMapReady. Any map type other than normal,
                        // including hybrid, switches back to normal.
                        if (mapa != null) {
                            if (mapa.getMapType() == GoogleMap.MAP_TYPE_NORMAL)
                                mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                            else
                                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                });
    }

    /**
     * Handles two requests. After the Play Services dialog, a successful result repeats the map
     * setup from onCreate. For the filter screen, the result code decides whether the selection is
     * replaced, kept or cleared before the points are reloaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
        case ConfigurationApp.REQUEST_CODE_GOOGLE:
            if (resultCode == Activity.RESULT_OK) {
                // As in onCreate, a null map is requested asynchronously and then set up in
                // onMapReady.
                if (mapa == null) {
                    ((SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map)).getMapAsync(this);
                    mapaView = ((SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map)).getView();
                }
                if (mapa != null) {
                    mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapa.setMyLocationEnabled(true);
                    mapa.getUiSettings().setZoomControlsEnabled(true);
                    mapa.getUiSettings().setCompassEnabled(true);
                    mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
                    if (sectorPadre.getSectorID() == ConfigurationApp.SECTOR_ID_CARRIL_BICI) {
                        findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
                        cargarUbicaciones();

                    } else {
                        if (!filtrar)
                            findViewById(R.id.ll_footer_mapa).setVisibility(
                                    View.GONE);
                        cargaUbicaciones(mapa.getMyLocation());
                    }
                    // Unlike the listeners set in onCreate and onMapReady, the detail intents
                    // started here carry no FLAG_ACTIVITY_CLEAR_TOP.
                    mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            Ubicacion ubicacion = parametros.get(marker);
                            if (sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_TRANVIA) {
                            Intent intent = new Intent(
                                    ListadoPuntosMapaCercaDeOfflineActivity.this,
                                    NuevaUbicacionDetalleOfflineActivity.class);
                            intent.putExtra(
                                    "sector",
                                    GestorSectores.getInstance(
                                            ListadoPuntosMapaCercaDeOfflineActivity.this)
                                            .getSectorWithId(
                                                    ListadoPuntosMapaCercaDeOfflineActivity.this,
                                                    "" + ubicacion.getSectorid()));
                            intent.putExtra("ubicacion", ubicacion);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_right,
                                    R.anim.anim_fade_out);
                            }  else {
                                Intent intent = new Intent(ListadoPuntosMapaCercaDeOfflineActivity.this,
                                        TranviaDetalleActivity.class);
                                intent.putExtra(
                                        "sector",
                                        GestorSectores.getInstance(
                                                ListadoPuntosMapaCercaDeOfflineActivity.this)
                                                .getSectorWithId(
                                                        ListadoPuntosMapaCercaDeOfflineActivity.this,
                                                        "" + ubicacion.getSectorid()));
                                intent.putExtra("ubicacion", ubicacion);
                                startActivity(intent);
                                overridePendingTransition(R.anim.anim_slide_in_right,
                                        R.anim.anim_fade_out);
                            }
                        }
                    });

                }
            }
            break;
        case ConfigurationApp.REQUEST_CODE_FILTRAR:
            // Result code 0 with data replaces the selection with the one returned, code 1 leaves
            // everything as it is, and code 2 clears the selection. Either reload redraws the same
            // stored points and passes the new selection on to the KML loader.
            if (resultCode == 0 && intent != null) {
                this.caracteristicas = intent
                        .getParcelableArrayListExtra("caracteristicas");
                cargaUbicaciones(mapa.getMyLocation());
            } else if (resultCode == 1) {

            } else if (resultCode == 2) {
                this.caracteristicas = null;
                cargaUbicaciones(mapa.getMyLocation());
            }
            break;
        }
    }

    /**
     * Receives the map from getMapAsync, stores it and runs the first load. Loading normally
     * starts here, because onStart returns early while mapa is null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        if (mapa != null) {
            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mapa.setMyLocationEnabled(true);
            mapa.getUiSettings().setZoomControlsEnabled(true);
            mapa.getUiSettings().setCompassEnabled(true);
            mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
            // Same split as in onCreate: SECTOR_ID_CARRIL_BICI draws directly, the others go
            // through the reload path.
            if (sectorPadre.getSectorID() == ConfigurationApp.SECTOR_ID_CARRIL_BICI) {
                findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
                cargarUbicaciones();

            } else {
                if (!filtrar)
                    findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
                cargaUbicaciones(mapa.getMyLocation());
            }
            mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                @Override
                public void onInfoWindowClick(Marker marker) {
                    Ubicacion ubicacion = parametros.get(marker);
                    // Same routing as in onCreate: SECTOR_ID_TRANVIA goes to the tram detail, the
                    // rest to the offline detail, with the sector looked up from the location.
                    if (sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_TRANVIA) {
                        Intent intent = new Intent(
                                ListadoPuntosMapaCercaDeOfflineActivity.this,
                                NuevaUbicacionDetalleOfflineActivity.class);
                        intent.putExtra(
                                "sector",
                                GestorSectores.getInstance(
                                        ListadoPuntosMapaCercaDeOfflineActivity.this)
                                        .getSectorWithId(
                                                ListadoPuntosMapaCercaDeOfflineActivity.this,
                                                "" + ubicacion.getSectorid()));
                        intent.putExtra("ubicacion", ubicacion);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right,
                                R.anim.anim_fade_out);
                    }  else {
                        Intent intent = new Intent(ListadoPuntosMapaCercaDeOfflineActivity.this,
                                TranviaDetalleActivity.class);
                        intent.putExtra(
                                "sector",
                                GestorSectores.getInstance(
                                        ListadoPuntosMapaCercaDeOfflineActivity.this)
                                        .getSectorWithId(
                                                ListadoPuntosMapaCercaDeOfflineActivity.this,
                                                "" + ubicacion.getSectorid()));
                        intent.putExtra("ubicacion", ubicacion);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right,
                                R.anim.anim_fade_out);
                    }

                }
            });

        }

    }

    /**
     * After the map is ready, reloads the points each time the activity comes back to the
     * foreground after being stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The map arrives asynchronously; onMapReady loads the points the first time
        if (mapa == null)
            return;
        if (sectorPadre.getSectorID() == ConfigurationApp.SECTOR_ID_CARRIL_BICI) {
            findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
            cargarUbicaciones();

        } else {
            if (!filtrar)
                findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
            cargaUbicaciones(mapa.getMyLocation());
        }
    }

    /**
     * Stores the same fields that onCreate reads back on recreation, so these keys must stay in
     * step with the else branch there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putParcelableArrayList("ubicaciones", ubicaciones);
        outState.putParcelableArrayList("caracteristicas", caracteristicas);
        outState.putParcelable("location", myLocation);
        outState.putBoolean("filtrar", filtrar);
        super.onSaveInstanceState(outState);
    }

    /**
     * Takes a View so that it can serve as a click handler. It goes through onBackPressed so that
     * the slide-out animation is applied.
     */
    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed, so it sets the animation for the closing transition.
        overridePendingTransition(R.anim.anim_nothing,
                R.anim.anim_slide_out_right);
    }

    /**
     * Shows the loading view and redraws this.ubicaciones through ubicaciones. On an empty list
     * ubicaciones hides the view again; otherwise the worker in cargarUbicaciones hides it once
     * the KML step is posted.
     */
    private void cargaUbicaciones(Location location) {
            findViewById(R.id.cargando).setVisibility(View.VISIBLE);
                ubicaciones(this.ubicaciones);
    }

    /**
     * Replaces the stored list and redraws from scratch. mapa.clear first removes every marker and
     * shape from earlier runs, so the map must be ready. A null or empty list shows the error
     * message and leaves the map empty. Otherwise the list has at least one point, so the bounds
     * built in cargarUbicaciones are not empty.
     */
    public void ubicaciones(ArrayList<Ubicacion> ubicaciones) {
        this.ubicaciones = ubicaciones;
        mapa.clear();
        if (ubicaciones != null && ubicaciones.size() > 0)
            cargarUbicaciones();
        else {
            findViewById(R.id.cargando).setVisibility(View.GONE);
            Util.mostrarMensaje(this,
                    getString(R.string.error_cargando_ubicaciones));
        }
    }

    /**
     * Runs on a new worker thread. There it loads and resizes each pin image and builds the marker
     * options and bounds, then posts each map call to handler so that it runs on the main thread.
     * Posted runnables run in posting order, so all markers exist before the camera pans and
     * before the KML routes load.
     */
    private void cargarUbicaciones() {
        new Thread() {
            public void run() {
                // Replaced on the worker thread before any put is posted, so the posted runnables
                // fill this new map.
                parametros = new HashMap<Marker, Ubicacion>();
                final LatLngBounds.Builder build = new LatLngBounds.Builder();
                if (ubicaciones != null) {
                for (Ubicacion ubicacion : ubicaciones) {
                    // The pin image comes from the location's own sector. It is read from storage
                    // and resized to the pixel count Util.getPixels gives for 40; a null result
                    // leaves the default marker icon in place.
                    Bitmap icono = UtilImagen.resizeImagen(
                            UtilImagen.recuperaBitmapFromSD(ubicacion
                                    .getSector().getImagenPin()),
                            Util.getPixels(ListadoPuntosMapaCercaDeOfflineActivity.this, 40));
                    // Coordinates are stored as strings. A value that does not parse throws here,
                    // which ends the worker thread before the remaining markers and the KML step.
                    final LatLng coordenada = new LatLng(
                            Double.parseDouble(ubicacion.getGpsLat()),
                            Double.parseDouble(ubicacion.getGpsLong()));
                    final MarkerOptions m = new MarkerOptions();
                    m.position(coordenada);
                    m.title(ubicacion.getNombre());
                    // A distance of -1 means none is known, so no snippet is set. Above 1000 the
                    // distance is shown in kilometres, for example 2500 becomes 2.5 in
                    // distancia_km. Up to 1000 it is cut to whole metres, for example 750.6
                    // becomes 750 in distancia_m.
                    final float distancia = ubicacion.getDistancia();
                    if (distancia != -1) {
                        if (distancia > 1000)
                            m.snippet(String.format(getString(R.string.distancia_km),
                                    distancia / 1000));
                        else
                            m.snippet(String.format(getString(R.string.distancia_m),
                                    (int) distancia));
    
                    }
                    if (icono != null)
                        m.icon(BitmapDescriptorFactory.fromBitmap(icono));
                    build.include(coordenada);
                    final Ubicacion u = ubicacion;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // addMarker returns the Marker that later serves as the lookup key on
                            // an info-window tap.
                            Marker marker = mapa.addMarker(m);
                            parametros.put(marker, u);
                        }
                    });
                }
                // Posted after all the marker runnables, so the pan covers every marker.
                // LatLngBounds.Builder.build throws if no point was included; on the ubicaciones
                // path the empty-list check there rules that out.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mapa != null && build != null
                                && mapaView != null)
                            UtilMapa.panToMarkers(mapa, mapaView,
                                    build.build());
                    }
                });
                }else {
                    // With no list at all, the camera moves to fixed coordinates at zoom 15
                    // instead of fitting markers.
                    handler.post(new Runnable() {
    
                        @Override
                        public void run() {
                            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(37.9830542, -1.1310886), 15));
                            
                        }
                    });
                }
                // Both KML paths share the storage root from SD.getRUTA, the current area's
                // normalised name and the sector path. Only the file name differs: tag.kml or
                // index.kml.
                String path = sectorPadre.getPath();
                String ruta = SD.getRUTA(ListadoPuntosMapaCercaDeOfflineActivity.this)
                        + GestorAreas.getInstance(ListadoPuntosMapaCercaDeOfflineActivity.this)
                                .getAreaActual().getNombreNormalizado() + "/"
                        + path + "tag.kml";
                String rutaIndex = SD.getRUTA(ListadoPuntosMapaCercaDeOfflineActivity.this)
                        + GestorAreas.getInstance(ListadoPuntosMapaCercaDeOfflineActivity.this)
                                .getAreaActual().getNombreNormalizado() + "/"
                        + path + "index.kml";
                final RutaKMLData rkd = new RutaKMLData();
                rkd.setRutaIndex(rutaIndex);
                rkd.setRutaTag(ruta);
                // The current selection, possibly null, goes to the route loader; this is where a
                // filter choice reaches the drawing.
                rkd.setTagsSeleccionados(caracteristicas);
                // Posted last, after the markers and the camera move. The loading view is hidden
                // and CargarRutasAsync is started on the main thread with the map and this
                // activity.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        findViewById(R.id.cargando).setVisibility(View.GONE);
                        new CargarRutasAsync(ListadoPuntosMapaCercaDeOfflineActivity.this, mapa, ListadoPuntosMapaCercaDeOfflineActivity.this)
                                .execute(rkd);


                    }
                });
            };
        }.start();

    }
}
