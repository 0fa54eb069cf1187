/*
 * Shows a Google Map of one sector's locations read from the local database, with a filter button,
 * a normal/hybrid toggle and KML route overlays drawn on top. Loading flows from onCreate,
 * onStart, onMapReady or onActivityResult into cargaUbicaciones, which runs ObtenerUbicaciones off
 * the main thread; its result reaches ubicaciones(), which stores the list and hands it to
 * cargarUbicaciones for drawing. The SECTOR_ID_CARRIL_BICI sector skips the query and draws
 * whatever list is already held. Shared state is the held list, the active filters in
 * caracteristicas, and parametros, which maps each drawn marker back to its location so an
 * info-window click can open the matching detail screen. Drawing builds marker options on a worker
 * thread and posts every map change back through handler.
 */
package com.norravio.vive.offline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevio.eliolib.ubicacion.UtilElioLocation;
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
import com.norravio.vive.bbdd.GestorUbicaciones;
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
 * Map of the locations of one sector, read from the local database. Results from the filter screen
 * come back with REQUEST_CODE_FILTRAR, and Play Services resolution uses REQUEST_CODE_GOOGLE.
 */
public class ListadoPuntosMapaOfflineActivity extends FragmentActivity implements OnMapReadyCallback{

    private static final String TAG = ListadoPuntosMapaOfflineActivity.class.getSimpleName();

    /**
     * Null until onMapReady assigns it, so most map work checks it first.
     */
    private GoogleMap mapa;
    private Sectores sectorPadre;
    private ArrayList<Ubicacion> ubicaciones;
    private ArrayList<Caracteristica> caracteristicas;
    private Location myLocation;
    /**
     * Created along with the activity on the main thread, so runnables posted from the drawing
     * thread run on the main thread, in the order they were posted.
     */
    private Handler handler = new Handler();
    /**
     * Replaced at the start of every draw and filled on the main thread as markers are added; the
     * info-window click listeners read it.
     */
    HashMap<Marker, Ubicacion> parametros;
    /**
     * False hides the filter footer for sectors other than SECTOR_ID_CARRIL_BICI.
     */
    private boolean filtrar;
    private View mapaView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listado_puntos_mapa);

        // A fresh start reads the launch extras, while recreation reads the keys
        // onSaveInstanceState wrote; note the sector is "sector" in the intent but "sectorPadre"
        // in the bundle.
        if(savedInstanceState == null){
            sectorPadre = getIntent().getParcelableExtra("sector");

            if(getIntent().hasExtra("caracteristicas"))
                caracteristicas = getIntent().getParcelableArrayListExtra("caracteristicas");

            myLocation = getIntent().getParcelableExtra("location");

            // When the extra is absent the default is true, so the filter footer stays visible.
            if(getIntent().hasExtra("filtrar"))
                filtrar = getIntent().getExtras().getBoolean("filtrar");

            else
                filtrar = true;
        }
        else{
            // The location list is only restored here. It never comes from the intent, so
            // SECTOR_ID_CARRIL_BICI has nothing to draw on a fresh start.
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            ubicaciones = savedInstanceState.getParcelableArrayList("ubicaciones");
            caracteristicas = savedInstanceState.getParcelableArrayList("caracteristicas");
            myLocation = savedInstanceState.getParcelable("location");
            filtrar = savedInstanceState.getBoolean("filtrar");
        }

        UtilAnalytics.sendScreen((ViveApplication)getApplication(), "Ubicaciones Mapa");

        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 16777216);
        ((TextView)findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView)findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        // Map setup only goes ahead when Play Services is available; otherwise the error dialog
        // may lead back through onActivityResult.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS){
            // Must stay REQUEST_CODE_GOOGLE to match the branch in onActivityResult that retries
            // the map setup.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, ConfigurationApp.REQUEST_CODE_GOOGLE);
            if (errorDialog != null) errorDialog.show();
        }
        else{
            // getMapAsync delivers the map to onMapReady; the setup block below runs only if mapa
            // is already set by then, and it repeats what onMapReady does.
            if(mapa == null){
                ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
                mapaView = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getView();
            }

            if(mapa != null){
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                mapa.setMyLocationEnabled(true);
                mapa.getUiSettings().setZoomControlsEnabled(true);
                mapa.getUiSettings().setCompassEnabled(true);
                mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));

                if(sectorPadre.getSectorID() == ConfigurationApp.SECTOR_ID_CARRIL_BICI){
                    findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);

                    cargarUbicaciones();
                }
                else{
                    if (!filtrar)
                        findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);


                    cargaUbicaciones(mapa.getMyLocation());
                }

                mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Finds the location that was drawn for this marker in parametros.
                        Ubicacion ubicacion = parametros.get(marker);

                        if (sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_TRANVIA) {
                            Intent intent = new Intent(ListadoPuntosMapaOfflineActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
                            intent.putExtra("sector", sectorPadre);
                            intent.putExtra("ubicacion", ubicacion);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                        } else { //Es un sector de transporte.
                            Intent intent = new Intent(ListadoPuntosMapaOfflineActivity.this, TranviaDetalleActivity.class);
                            intent.putExtra("sector", sectorPadre);
                            intent.putExtra("ubicacion", ubicacion);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                        }
                    }
                });
            }
        }

        findViewById(R.id.b_filtrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;

                // SECTOR_ID_AUTOBUSES and SECTOR_ID_TRANVIA use the transport filter screen; every
                // other sector uses the generic one.
                if (sectorPadre.getSectorID() == ConfigurationApp.SECTOR_ID_AUTOBUSES || sectorPadre.getSectorID() == ConfigurationApp.SECTOR_ID_TRANVIA) {
                    intent = new Intent(ListadoPuntosMapaOfflineActivity.this, FiltrosTransporteOfflineActivity.class);
                } else {
                    intent = new Intent(ListadoPuntosMapaOfflineActivity.this, FiltrosUbicacionesOfflineActivity.class);
                }

                intent.putExtra("sector", sectorPadre);

                // Filters are only passed when some are active; with null caracteristicas no extra
                // is sent.
                if (caracteristicas != null)
                    intent.putParcelableArrayListExtra("caracteristicas", caracteristicas);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // REQUEST_CODE_FILTRAR is matched in onActivityResult.
                startActivityForResult(intent, ConfigurationApp.REQUEST_CODE_FILTRAR);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        findViewById(R.id.b_satelite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mapa != null){
                    // Any map type other than normal, not just hybrid, switches back to normal.
                    if(mapa.getMapType() == GoogleMap.MAP_TYPE_NORMAL){
                        mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    }
                    else{
                        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached after Play Services resolution; on RESULT_OK it repeats the map setup from
        // onCreate.
        if(requestCode == ConfigurationApp.REQUEST_CODE_GOOGLE){
            if(resultCode == RESULT_OK){
                if(mapa == null){
                    ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
                    mapaView = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getView();
                }

                if(mapa != null){
                    mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    mapa.setMyLocationEnabled(true);
                    mapa.getUiSettings().setZoomControlsEnabled(true);
                    mapa.getUiSettings().setCompassEnabled(true);
                    mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));

                    if(sectorPadre.getSectorID() == ConfigurationApp.SECTOR_ID_CARRIL_BICI){
                        findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);

                        cargarUbicaciones();
                    }
                    else{
                        if (!filtrar)
                            findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);

                        cargaUbicaciones(mapa.getMyLocation());
                    }

                    mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            Ubicacion ubicacion = parametros.get(marker);

                            if(sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_TRANVIA){
                                Intent intent = new Intent(ListadoPuntosMapaOfflineActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
                                intent.putExtra("sector", sectorPadre);
                                intent.putExtra("ubicacion", ubicacion);
                                // Unlike the other two click listeners, no FLAG_ACTIVITY_CLEAR_TOP
                                // is added to this intent.
                                startActivity(intent);
                                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                            }
                            else{ //Es un sector de transporte.
                                Intent intent = new Intent(ListadoPuntosMapaOfflineActivity.this, TranviaDetalleActivity.class);
                                intent.putExtra("sector", sectorPadre);
                                intent.putExtra("ubicacion", ubicacion);
                                startActivity(intent);
                                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                            }
                        }
                    });
                }
            }
        }
        else if (requestCode == ConfigurationApp.REQUEST_CODE_FILTRAR) {
            // Result code 0 with data replaces the filters and queries again, 1 leaves everything
            // as it was, and 2 drops the filters and queries all of the sector's locations.
            if (resultCode == 0 && data != null) {
                caracteristicas = data.getParcelableArrayListExtra("caracteristicas");
                // Before the map is delivered, onMapReady loads with these filters.
                if (mapa != null)
                    cargaUbicaciones(mapa.getMyLocation());
            } else if (resultCode == 1) {
            } else if (resultCode == 2) {
                // With null filters ObtenerUbicaciones uses the unfiltered sector query.
                caracteristicas = null;
                if (mapa != null)
                    cargaUbicaciones(mapa.getMyLocation());
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Runs after onStart, so a sector other than SECTOR_ID_CARRIL_BICI is queried again here
        // with the map's own location.
        mapa = googleMap;
        if(mapa != null){
            // Same setup as the blocks in onCreate and onActivityResult, so a change to map
            // options must be made in all three places.
            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            mapa.setMyLocationEnabled(true);
            mapa.getUiSettings().setZoomControlsEnabled(true);
            mapa.getUiSettings().setCompassEnabled(true);
            mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));

            // SECTOR_ID_CARRIL_BICI skips the database query and draws whatever list is already
            // held.
            if(sectorPadre.getSectorID() == ConfigurationApp.SECTOR_ID_CARRIL_BICI){
                findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);

                cargarUbicaciones();
            }
            else{
                if(!filtrar)
                    findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);

                // getMyLocation may still be null right after the map arrives; cargaUbicaciones
                // then falls back to the location from the intent.
                cargaUbicaciones(mapa.getMyLocation());
            }

            // Registered after the load has started; a click only finds a location once the draw
            // has put that marker into parametros.
            mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    Ubicacion ubicacion = parametros.get(marker);

                    if(sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_TRANVIA) {
                        Intent intent = new Intent(ListadoPuntosMapaOfflineActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
                        intent.putExtra("sector", sectorPadre);
                        intent.putExtra("ubicacion", ubicacion);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    }
                    else{ //Es un sector de transporte.
                        Intent intent = new Intent(ListadoPuntosMapaOfflineActivity.this, TranviaDetalleActivity.class);
                        intent.putExtra("sector", sectorPadre);
                        intent.putExtra("ubicacion", ubicacion);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first load comes from onMapReady.
        if (mapa == null)
            return;

        // Once the map exists this reloads on every return to the foreground, for example after a
        // detail or filter screen, using the map's current location for distances.
        if (sectorPadre.getSectorID() == ConfigurationApp.SECTOR_ID_CARRIL_BICI) {
            findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);

            cargarUbicaciones();
        } else {
            if (!filtrar) {
                findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
            }
            // El mapa puede no estar listo todavía; en ese caso se usa la ubicación recibida
            cargaUbicaciones(mapa != null ? mapa.getMyLocation() : null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the list is what lets SECTOR_ID_CARRIL_BICI redraw after recreation, because that
        // path never queries.
        outState.putParcelable("sectorPadre", sectorPadre);
        // The filters and the launch location are saved too, so a recreated activity queries with
        // the same filters and fallback location.
        outState.putParcelableArrayList("ubicaciones", ubicaciones);
        outState.putParcelableArrayList("caracteristicas", caracteristicas);
        outState.putParcelable("location", myLocation);
        outState.putBoolean("filtrar", filtrar);

        super.onSaveInstanceState(outState);
    }

    /**
     * Public with a single View parameter, the shape a layout onClick handler needs; it goes
     * through onBackPressed so the exit animation is applied.
     */
    public void atras(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Called after super so this transition replaces the default one for the finishing
        // activity.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    /**
     * Shows the spinner, which stays until ubicaciones() finds nothing or the draw's last posted
     * step hides it.
     */
    private void cargaUbicaciones(Location actual) {
        findViewById(R.id.cargando).setVisibility(View.VISIBLE);

        Location locationActual = null;

        // Prefers the map's live location and falls back to the launch location, which may itself
        // be null, in which case no distances are set.
        if (actual == null)
            locationActual = myLocation;
        else
            locationActual = actual;

        // The task keeps the filter list current at this moment; reassigning caracteristicas later
        // does not change a query already running.
        new ObtenerUbicaciones(this, caracteristicas).execute(locationActual);
    }

    /**
     * Called from onPostExecute on the main thread; the held list is replaced even when empty, so
     * later redraws and saved state reflect the last query.
     */
    public void ubicaciones(ArrayList<Ubicacion> ubicaciones) {
        this.ubicaciones = ubicaciones;

        // Everything previously drawn is removed before redrawing, including on the empty path,
        // which leaves the map blank apart from the message.
        mapa.clear();

        // The non-empty check happens only here; the SECTOR_ID_CARRIL_BICI path enters
        // cargarUbicaciones without it.
        if (ubicaciones != null && ubicaciones.size() > 0) {
            cargarUbicaciones();
        } else {
            findViewById(R.id.cargando).setVisibility(View.GONE);
            Util.mostrarMensaje(this, getString(R.string.error_cargando_ubicaciones));
        }
    }

    /**
     * Runs on a new plain thread that reads the activity's fields directly and sends every map
     * call through handler, since the map must be changed on the main thread.
     */
    private void cargarUbicaciones(){
        new Thread(){
            public void run(){
                // Replaced before any marker is posted, so the new map holds only this draw's
                // markers.
                parametros= new HashMap<Marker, Ubicacion>();

                // The sector's pin image is loaded from storage and resized to the size
                // Util.getPixels gives for 40; a null bitmap leaves the default marker icon.
                final Bitmap bitmap = UtilImagen.resizeImagen(UtilImagen.recuperaBitmapFromSD(sectorPadre.getImagenPin()), Util.getPixels(ListadoPuntosMapaOfflineActivity.this, 40));

                final LatLngBounds.Builder build = new LatLngBounds.Builder();

                if(ubicaciones != null){
                    for(int x = 0; x < ubicaciones.size(); x ++){
                        final Ubicacion u = ubicaciones.get(x);
                        // Coordinates are stored as strings; a value that is not a number throws
                        // NumberFormatException here, and nothing in this thread catches it.
                        LatLng ll = new LatLng(Double.parseDouble(u.getGpsLat()), Double.parseDouble(u.getGpsLong()));

                        final MarkerOptions mi = new MarkerOptions();
                        mi.position(ll);
                        mi.title(u.getNombre());

                        // A distance of -1 adds no snippet. Above 1000 it is shown in kilometres,
                        // for example 2500 becomes 2500/1000 = 2.5; otherwise it is truncated to
                        // whole metres, so 850.7 becomes 850.
                        float distancia = u.getDistancia();
                        if(distancia != -1){
                            if(distancia > 1000){
                                mi.snippet(String.format(getString(R.string.distancia_km), distancia/1000));
                            }
                            else{
                                mi.snippet(String.format(getString(R.string.distancia_m), (int)distancia));
                            }
                        }

                        if(bitmap != null)
                            mi.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

                        // Every drawn point extends the bounds used for the camera pan after the
                        // loop.
                        build.include(ll);

                        // The marker and its location are paired on the main thread because the
                        // Marker object exists only after addMarker returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Marker marker = mapa.addMarker(mi);
                                parametros.put(marker, u);
                            }
                        });
                    }

                    // Posted after every marker post, so the pan runs once all markers are on the
                    // map.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(mapa != null && build != null && mapaView != null){
                                UtilMapa.panToMarkers(mapa, mapaView, build.build());
                            }
                        }
                    });
                }
                else{
                    // With no list held, the camera goes to a fixed point at zoom 15 instead of
                    // fitting markers.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.9830542, -1.1310886), 15));
                        }
                    });
                }


                String carpeta;
                carpeta = sectorPadre.getPath();

                // The sector path is appended straight after the area folder with no separator of
                // its own, so the file names tag.kml and index.kml follow it directly.
                final String dirKMLTag = SD.getRUTA(ListadoPuntosMapaOfflineActivity.this) + GestorAreas.getInstance(ListadoPuntosMapaOfflineActivity.this).getAreaActual().getNombreNormalizado() + "/" + carpeta + "tag.kml";
                final String dirKMLIndex = SD.getRUTA(ListadoPuntosMapaOfflineActivity.this) + GestorAreas.getInstance(ListadoPuntosMapaOfflineActivity.this).getAreaActual().getNombreNormalizado() + "/" + carpeta + "index.kml";

                final RutaKMLData rutaKMLData = new RutaKMLData();
                rutaKMLData.setRutaIndex(dirKMLIndex);
                rutaKMLData.setRutaTag(dirKMLTag);
                // The route loader gets the same selected filters used for the location query, or
                // null when none are active.
                rutaKMLData.setTagsSeleccionados(caracteristicas);

                // The last step posted, so the spinner is hidden and route overlays start loading
                // only after the markers and the pan.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.cargando).setVisibility(View.GONE);
                        new CargarRutasAsync(ListadoPuntosMapaOfflineActivity.this, mapa, ListadoPuntosMapaOfflineActivity.this).execute(rutaKMLData);
                    }
                });
            }
        }.start();
    }

    /**
     * Queries the sector's locations in the background, filtered or not, attaches a distance to
     * each when a location is given, and delivers the list to ubicaciones() on the main thread.
     */
    private class ObtenerUbicaciones extends AsyncTask<Location, Void, ArrayList<Ubicacion>> {

        private Context context;
        /**
         * Shadows the activity's field; this is the filter list that was current when the task was
         * created.
         */
        private ArrayList<Caracteristica> caracteristicas;

        public ObtenerUbicaciones(Context context, ArrayList<Caracteristica> caracteristicas){
            this.context = context;
            this.caracteristicas = caracteristicas;
        }

        @Override
        protected ArrayList<Ubicacion> doInBackground(Location... params) {
            // An empty list is returned when no location argument is passed or an early exception
            // occurs; an exception in the middle of the loop returns the locations read so far.
            ArrayList<Ubicacion> ubicaciones = new ArrayList<>();
            try{
                // A null element still counts as a parameter, so a null location passes this check
                // and only skips the distance step.
                if(params == null || params.length == 0)
                    return ubicaciones;

                Cursor cursor;

                Location location = params[0];

                // Non-null filters, even an empty list, select the filtered query.
                if (caracteristicas != null)
                    cursor = GestorUbicaciones.getInstance(context).getAllUbicacionesWithSectorIdAndFilters(context, sectorPadre.getSectorID(), caracteristicas);
                else
                    cursor = GestorUbicaciones.getInstance(context).getAllUbicacionesWithSectorID(sectorPadre.getSectorID());

                // Each row only supplies an id; the full location is loaded with a second lookup
                // per row.
                while(cursor.moveToNext()){
                    Ubicacion ubicacion = GestorUbicaciones.getInstance(context).getUbicacionFromUbicacionId(context, cursor.getInt(cursor.getColumnIndex(GestorUbicaciones.TUbicaciones._ID)));

                    // Without a location, setDistancia is not called, so the marker snippet
                    // depends on the distance the Ubicacion already carries.
                    if(location != null){
                        float distancia;

                        // The library takes string coordinates, so the location's doubles are
                        // turned into strings by concatenation.
                        distancia = UtilElioLocation.distanceBetween(ubicacion.getGpsLat(), ubicacion.getGpsLong(), "" + location.getLatitude(), "" + location.getLongitude());
                        ubicacion.setDistancia(distancia);
                    }

                    ubicaciones.add(ubicacion);
                }
                cursor.close();
            }
            catch(Exception ex){
                Log.e(TAG, "Error: " + ex.toString());
                ex.printStackTrace();
            }

            return ubicaciones;
        }

        @Override
        protected void onPostExecute(ArrayList<Ubicacion> ubicaciones) {
            super.onPostExecute(ubicaciones);

            // Runs on the main thread and hands the list, possibly empty, to the activity for
            // drawing or the error message.
            ubicaciones(ubicaciones);
        }
    }
}
