/*
 * Shows one tram stop: a map marker at its coordinates, its name and distance, a button that
 * starts navigation there, and the next two arrival times fetched from a web service. The stop and
 * its parent sector arrive as the "ubicacion" and "sector" extras or, after recreation, from the
 * saved state. Map setup needs Google Play Services. When they are available, the map is requested
 * asynchronously and onMapReady adds the marker; when they are not, the Play Services error dialog
 * is shown and onActivityResult handles its result. Arrival times load in the TimeRemaining task
 * only when a data connection exists; otherwise a dialog closes the screen.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.Webservice;

import java.util.HashMap;

import org.json.JSONObject;

public class TranviaDetalleActivity extends FragmentActivity implements
        OnMapReadyCallback {
    private static final String TAG = TranviaDetalleActivity.class.getSimpleName();
    /**
     * Set by onMapReady; it stays null until the asynchronous map request delivers a map.
     */
    private GoogleMap mapa;
    /**
     * Supplies the header colour, title, icon and map pin image; it and ubicacion are both
     * required and both are saved for recreation.
     */
    private Sectores sectorPadre;
    /**
     * Stop being shown; its coordinates are strings, parsed as doubles for the marker and used
     * unchanged in the navigation URI.
     */
    private Ubicacion ubicacion;
    /**
     * Bound in timeRemaining and handed to the task, which fills them with line names and times.
     */
    private TextView linea1, linea2;
    private TextView tiempo1, tiempo2;
    private ProgressBar pb;

    /**
     * Pin bitmap read from storage and resized; when it is null, the marker keeps the default
     * icon.
     */
    private Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tranvia_detalle);

        // Obtenemos los Sectores
        if (savedInstanceState == null) {
            sectorPadre = getIntent().getParcelableExtra("sector");
            ubicacion = getIntent().getParcelableExtra("ubicacion");
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            ubicacion = savedInstanceState.getParcelable("ubicacion");
        }

        // Analytics
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), "Tranvia Detalle");

        // Poner color de fondo
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 16777216);
        // Poner titulo Sector Padre
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        // Cargamos el icono del Sector Padre
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        // The map setup below depends on Google Play Services being available.
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // REQUEST_CODE_GOOGLE here matches the check in onActivityResult, which retries the map setup
        // when that flow returns RESULT_OK.
        if (resp != ConnectionResult.SUCCESS) {
            // Si estamos ante un error grave
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resp, this, ConfigurationApp.REQUEST_CODE_GOOGLE);
            // The error dialog is shown only when one is returned.
            if (errorDialog != null) errorDialog.show();
        } else {
            if (mapa == null) {
                // Miro si lo puedo recuperar desde el Holder
                SupportMapFragment f = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // This is an asynchronous request: the map arrives later through onMapReady, which
                // does the marker and camera setup.
                f.getMapAsync(this);
            }

            // Runs only if a map is already held when this point is reached.
            if (mapa != null) {
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapa.setMyLocationEnabled(true);
                mapa.getUiSettings().setZoomControlsEnabled(true);
                mapa.getUiSettings().setCompassEnabled(true);

                // Ponemos en el mapa las ubicaciones de los Tranvias
                LatLng ubicacionGPS = new LatLng(Double.parseDouble(ubicacion.getGpsLat()), Double.parseDouble(ubicacion.getGpsLong()));

                // Lo leo desde SD
                photo = UtilImagen.recuperaBitmapFromSD(sectorPadre.getImagenPin());
                // Mido el tamanio que necesitamos en pixeles
                int size = Util.getPixels(this, 40);
                // Redimensionamos la imagen
                photo = UtilImagen.resizeImagen(photo, size);

                MarkerOptions options = new MarkerOptions();
                options.position(ubicacionGPS);
                options.title(ubicacion.getNombre());

                if (photo != null) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(photo));
                }
                mapa.addMarker(options);

                // Mover la camara
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacionGPS, 15));
            }
        }

        // IMPORTANTE! Configuracion del botón 'Como llegar'
        Button b = (Button) findViewById(R.id.b_ruta);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The google.navigation URI asks a navigation app for directions to the stop,
                // built from the raw coordinate strings, for example
                // "google.navigation:q=40.41,-3.70".
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + ubicacion.getGpsLat() + "," + ubicacion.getGpsLong()));
                startActivity(intent);
            }
        });

        // Poner el titulo del elemento
        ((TextView) findViewById(R.id.tv_titulo)).setText(ubicacion.getNombre());

        // Poner la distancia del elemento
        TextView tvDistancia = (TextView) findViewById(R.id.tv_distancia);
        // A distance of -1 or less leaves the text unchanged. Above 1000 it is shown in km (2500
        // gives 2.5 through distancia_km); otherwise it is shown as whole metres (850.7 gives 850
        // through distancia_m).
        float distancia = ubicacion.getDistancia();
        if (distancia > -1) {
            if (distancia > 1000) {
                // Float division before widening to double, so the fractional kilometres survive.
                double distanciaKM = distancia / 1000;
                Log.d(TAG, "dist: " + distanciaKM);
                tvDistancia.setText(String.format(getString(R.string.distancia_km), distanciaKM));
            } else {
                tvDistancia.setText(String.format(getString(R.string.distancia_m), (int) distancia));
            }
        }

        // Seteamos la visibilidad del progress
        findViewById(R.id.pb_cargando).setVisibility(View.INVISIBLE);

        // Comprobamos la conexion a internet
        if (UtilConexion.checkConexion(this)) {
            // Recogemos el tiempo que resta
            timeRemaining();
        } else {
            // Mostramos el dialogo
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this);
            mAlertDialog.setTitle(getString(R.string.app_name));
            mAlertDialog.setMessage(getString(R.string.necesitas_conexion_datos));
            mAlertDialog.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            // Not cancelable, so the only way out is the button, which finishes the activity.
            mAlertDialog.setCancelable(false);
            mAlertDialog.create().show();
        }
    }

    /**
     * Background fetch of the stop's next arrivals; it keeps its own references to the context and
     * views so its callbacks do not read the activity fields.
     */
    private class TimeRemaining extends AsyncTask<Void, Void, HashMap<String, String>> {

        private Context context;
        private String idUbicacion;
        private TextView linea1, linea2, tiempo1, tiempo2;
        private ProgressBar pb;

        public TimeRemaining(Context context, String idUbicacion, TextView linea1, TextView linea2, TextView tiempo1, TextView tiempo2, ProgressBar pb) {
            this.context = context;
            this.idUbicacion = idUbicacion;
            this.linea1 = linea1;
            this.linea2 = linea2;
            this.tiempo1 = tiempo1;
            this.tiempo2 = tiempo2;
            this.pb = pb;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar starts INVISIBLE from onCreate and shows only while the request
            // runs; onPostExecute hides it with GONE.
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            try {
                // Runs off the main thread and queries the current area's service with the stop id
                // as a string.
                JSONObject json = Webservice.getTranviaWithIdUbicacion(GestorAreas.getInstance(context).getAreaActual(), idUbicacion);
                if (json != null) {
                    HashMap<String, String> mHash = new HashMap<>();

                    // Each of the four keys is copied as a string only when it is present.
                    if (json.has("via_1")) {
                        mHash.put("via_1", json.getString("via_1"));
                    }
                    if (json.has("tiempo_1")) {
                        mHash.put("tiempo_1", json.getString("tiempo_1"));
                    }
                    if (json.has("via_2")) {
                        mHash.put("via_2", json.getString("via_2"));
                    }
                    if (json.has("tiempo_2")) {
                        mHash.put("tiempo_2", json.getString("tiempo_2"));
                    }

                    // At least two of the four values must be present: a reply with only via_1
                    // yields null and so the failure message, while via_1 plus tiempo_1 is
                    // returned.
                    if (mHash.size() >= 2) {
                        return mHash;
                    }

                }
            } catch (Exception e) {
                // Any failure, whether network or JSON, ends in the null result and therefore the
                // failure message.
                Log.e(TAG, "Error: " + e.toString());
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            pb.setVisibility(View.GONE);
            // Each present value is rendered as HTML into its view; a missing key leaves its view
            // unchanged.
            if (result != null) {
                if (result.containsKey("via_1")) {
                    linea1.setText(Html.fromHtml(result.get("via_1")));
                }
                if (result.containsKey("tiempo_1")) {
                    tiempo1.setText(Html.fromHtml(result.get("tiempo_1")));
                }

                if (result.containsKey("via_2")) {
                    linea2.setText(Html.fromHtml(result.get("via_2")));
                }
                if (result.containsKey("tiempo_2")) {
                    tiempo2.setText(Html.fromHtml(result.get("tiempo_2")));
                }
            } else {
                Util.mostrarMensaje(context, context.getString(R.string.fallo_tranvia));
            }
        }
    }

    /**
     * Binds the result views into the fields and starts the task for the stop id, so id 12 is sent
     * as "12".
     */
    private void timeRemaining() {
        linea1 = (TextView) findViewById(R.id.tv_linea1);
        tiempo1 = (TextView) findViewById(R.id.tv_linea1_tiempo);
        linea2 = (TextView) findViewById(R.id.tv_linea2);
        tiempo2 = (TextView) findViewById(R.id.tv_linea2_tiempo);
        pb = (ProgressBar) findViewById(R.id.pb_cargando);

        TimeRemaining mTask = new TimeRemaining(this, ubicacion.getUbicacionID() + "", linea1, linea2, tiempo1, tiempo2, pb);
        mTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for the Play Services REQUEST_CODE_GOOGLE used in onCreate. This marker also gets
        // the stop's phone as its snippet.
        if (requestCode == ConfigurationApp.REQUEST_CODE_GOOGLE) {
            // Only a successful resolution retries the map request; the marker then comes from
            // onMapReady once the map arrives.
            if (resultCode == RESULT_OK) {
                if (mapa == null) {
                    // Miro si lo puedo recuperar desde el Holder
                    SupportMapFragment f = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                    f.getMapAsync(this);
                }

                // Runs only if a map was already delivered before this result came back.
                if (mapa != null) {
                    mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapa.setMyLocationEnabled(true);
                    mapa.getUiSettings().setZoomControlsEnabled(true);
                    mapa.getUiSettings().setCompassEnabled(true);

                    // Ponemos en el mapa las ubicaciones de los Tranvias
                    LatLng ubicacionGPS = new LatLng(Double.parseDouble(ubicacion.getGpsLat()), Double.parseDouble(ubicacion.getGpsLong()));

                    // Lo leo desde SD
                    photo = UtilImagen.recuperaBitmapFromSD(sectorPadre.getImagenPin());
                    // Mido el tamanio que necesitamos en pixeles
                    int size = Util.getPixels(this, 40);
                    // Redimensionamos la imagen
                    photo = UtilImagen.resizeImagen(photo, size);

                    MarkerOptions options = new MarkerOptions();
                    options.position(ubicacionGPS);
                    options.title(ubicacion.getNombre());
                    options.snippet(ubicacion.getTelefono());

                    if (photo != null) {
                        options.icon(BitmapDescriptorFactory.fromBitmap(photo));
                    }
                    mapa.addMarker(options);

                    // Mover la camara
                    mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacionGPS, 15));
                }
            }
        }
    }

    /**
     * In the normal flow, this is where the map gets set up: normal tiles, the my-location layer,
     * zoom and compass controls, one marker at the stop, and the camera centred on it at zoom 15.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        // Almacenamos el mapa y habilitamos la opción de 'Mi localización'
        this.mapa = map;

        if (mapa != null) {
            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // The Maps library requires a granted location permission for the my-location layer
            // and throws a SecurityException without it.
            mapa.setMyLocationEnabled(true);
            mapa.getUiSettings().setZoomControlsEnabled(true);
            mapa.getUiSettings().setCompassEnabled(true);

            // Ponemos en el mapa las ubicaciones de los Tranvias
            LatLng ubicacionGPS = new LatLng(Double.parseDouble(ubicacion.getGpsLat()), Double.parseDouble(ubicacion.getGpsLong()));

            // Lo leo desde SD
            photo = UtilImagen.recuperaBitmapFromSD(sectorPadre.getImagenPin());
            // Mido el tamanio que necesitamos en pixeles
            int size = Util.getPixels(this, 40);
            // Redimensionamos la imagen
            photo = UtilImagen.resizeImagen(photo, size);

            MarkerOptions options = new MarkerOptions();
            options.position(ubicacionGPS);
            options.title(ubicacion.getNombre());

            // Without a bitmap, the marker keeps the default Maps icon.
            if (photo != null) {
                options.icon(BitmapDescriptorFactory.fromBitmap(photo));
            }
            mapa.addMarker(options);

            // Mover la camara
            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(ubicacionGPS, 15));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones onCreate reads when savedInstanceState is not null.
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putParcelable("ubicacion", ubicacion);
        super.onSaveInstanceState(outState);
    }

    /**
     * Takes a View so it can serve as a click handler; it behaves like pressing back, including
     * the closing animation.
     */
    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out animation replaces the default transition.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }
}
