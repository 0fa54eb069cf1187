/*
 * Shows one location of a sector on a Google map, with a scaled pin marker, an optional distance
 * snippet and routes loaded from KML files, plus buttons to share, open Street View, navigate and
 * toggle satellite view. The sector and location come from the launching intent on first creation
 * and from saved state afterwards, and both must be present because every step dereferences them.
 * Map setup first needs Play Services. If they are unavailable, an error dialog is shown and
 * onActivityResult retries. Otherwise getMapAsync hands the map to onMapReady, which configures
 * it, adds the marker and then calls cargarKML, which needs the map already set.
 */
package com.norravio.vive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.models.RutaKMLData;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.other.CargarRutasAsync;
import com.norravio.vive.other.SD;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

public class UbicacionDetalleMapaActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady stores the map; the setup blocks check it, and the satellite toggle
     * assumes it is set.
     */
    private GoogleMap mapa;
    /**
     * Pin bitmap for the marker, reloaded from storage each time a marker is built.
     */
    private Bitmap photo;
    private Sectores sectorPadre;
    private Ubicacion ubicacion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubicacion_detalle_mapa);

        // On recreation the intent extras are not reread; onSaveInstanceState writes these under
        // the keys sectorPadre and ubicacion, while the intent uses the key sector for the parent
        // sector.
        if (savedInstanceState == null) {
            sectorPadre = getIntent().getParcelableExtra("sector");
            ubicacion = getIntent().getParcelableExtra("ubicacion");
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            ubicacion = savedInstanceState.getParcelable("ubicacion");
        }

        UtilAnalytics.sendScreen((ViveApplication) getApplication(), "Ubicacion Detalle Mapa");

        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 16777216);
        TextView tvTitulo1 = (TextView) findViewById(R.id.nav_top_title);
        tvTitulo1.setText(ubicacion.getNombre());

        ImageView icono = (ImageView) findViewById(R.id.nav_top_image);

        // The sector icon is stored as a local file path, so it is turned into a file URI before
        // loading.
        UtilImagen.loadImagen(UbicacionDetalleMapaActivity.this, icono, "file:///" + sectorPadre.getImagenIcono(), false, null);

        findViewById(R.id.nav_top_b_compartir).setVisibility(View.VISIBLE);
        findViewById(R.id.nav_top_b_compartir).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares a maps link whose saddr is the location's latitude and longitude strings
                // joined by a comma, with the location name as the subject.
                String urlCompleta = "http://maps.google.com/maps?saddr=" + ubicacion.getGpsLat() + "," + ubicacion.getGpsLong();

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ubicacion.getNombre());
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, urlCompleta);
                final Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.enviar_por));

                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(chooserIntent);
            }
        });

        // Any result other than SUCCESS skips the map setup below and goes through the error
        // dialog instead.
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UbicacionDetalleMapaActivity.this);
        if (isAvailable != ConnectionResult.SUCCESS) {
            // REQUEST_CODE_GOOGLE must match the check in onActivityResult, which retries map setup
            // after Play Services is resolved.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(isAvailable, UbicacionDetalleMapaActivity.this, ConfigurationApp.REQUEST_CODE_GOOGLE);
            if (errorDialog != null) {
                errorDialog.show();
            }
        } else {
            // On a fresh start mapa is still null here, so this requests the map; the callback
            // arrives later in onMapReady.
            if (mapa == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }

            // Runs only if mapa is already set; otherwise the same configuration is done in
            // onMapReady when the map arrives.
            if (mapa != null) {
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapa.setMyLocationEnabled(true);
                mapa.getUiSettings().setZoomControlsEnabled(true);
                mapa.getUiSettings().setCompassEnabled(true);
                // Coordinates are stored as strings; parseDouble throws on a null or non-numeric
                // value, so the location must carry valid numbers.
                final LatLng punto = new LatLng(Double.parseDouble(ubicacion.getGpsLat()), Double.parseDouble(ubicacion.getGpsLong()));

                // Marcador
                photo = UtilImagen.recuperaBitmapFromSD(sectorPadre.getImagenPin());
                // The pin is scaled using Util.getPixels with 40; if loading gives null, the
                // marker keeps the default icon.
                photo = UtilImagen.resizeImagen(photo, Util.getPixels(UbicacionDetalleMapaActivity.this, 40));
                MarkerOptions marker = new MarkerOptions();
                marker.position(punto);
                marker.title(ubicacion.getNombre());
                if (photo != null) {
                    marker.icon(BitmapDescriptorFactory.fromBitmap(photo));
                }
                // A distance of -1 means none is known, and no snippet is set. Above 1000 it is
                // shown in kilometres, for example 2500 becomes 2.5 through distancia_km. At 1000
                // or less it is truncated to whole metres, for example 999.7 becomes 999.
                if (ubicacion.getDistancia() != -1) {
                    float dist = ubicacion.getDistancia();
                    if (dist > 1000) {
                        marker.snippet(String.format(getString(R.string.distancia_km), (double) (dist / 1000f)));
                    } else {
                        marker.snippet(String.format(getString(R.string.distancia_m), (int) dist));
                    }
                }

                mapa.addMarker(marker);
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(punto, 15));
                // Called only after the marker and camera are set, because cargarKML passes mapa
                // to the route loader.
                cargarKML();

                ImageButton botonSatelite = (ImageButton) findViewById(R.id.b_satelite);
                botonSatelite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches between normal and hybrid only; any other current type goes
                        // back to normal.
                        if (mapa.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                            mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        } else {
                            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                });
            }
        }

        ImageButton b_sv = (ImageButton) findViewById(R.id.b_street_view);
        b_sv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Street View at the location through the google.streetview URI;
                // startActivity throws if no installed app handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + ubicacion.getGpsLat() + "," + ubicacion.getGpsLong() + "&cbp=1,99.56,,1,-5.27&mz=21"));
                startActivity(intent);
            }
        });

        Button btruta = (Button) findViewById(R.id.btruta);
        btruta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts turn-by-turn navigation to the location through the google.navigation
                // URI.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + ubicacion.getGpsLat() + "," + ubicacion.getGpsLong()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored first so that the satellite toggle and cargarKML see a non-null map.
        mapa = googleMap;

        if (mapa != null) {
            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mapa.setMyLocationEnabled(true);
            mapa.getUiSettings().setZoomControlsEnabled(true);
            mapa.getUiSettings().setCompassEnabled(true);
            final LatLng punto = new LatLng(Double.parseDouble(ubicacion.getGpsLat()), Double.parseDouble(ubicacion.getGpsLong()));

            // Marcador
            photo = UtilImagen.recuperaBitmapFromSD(sectorPadre.getImagenPin());
            photo = UtilImagen.resizeImagen(photo, Util.getPixels(UbicacionDetalleMapaActivity.this, 40));
            MarkerOptions marker = new MarkerOptions();
            marker.position(punto);
            marker.title(ubicacion.getNombre());
            if (photo != null) {
                marker.icon(BitmapDescriptorFactory.fromBitmap(photo));
            }

            // Same rule as in onCreate: -1 leaves no snippet, above 1000 shows kilometres,
            // otherwise whole metres.
            if (ubicacion.getDistancia() != -1) {
                float dist = ubicacion.getDistancia();
                if (dist > 1000) {
                    marker.snippet(String.format(getString(R.string.distancia_km), (double) (dist / 1000f)));
                } else {
                    marker.snippet(String.format(getString(R.string.distancia_m), (int) dist));
                }
            }

            mapa.addMarker(marker);

            // Centres on the location at zoom level 15.
            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(punto, 15));
            cargarKML();

            ImageButton botonSatelite = (ImageButton) findViewById(R.id.b_satelite);
            botonSatelite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mapa.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else {
                        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            });
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the keys that onCreate reads back when savedInstanceState is non-null.
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putParcelable("ubicacion", ubicacion);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only reacts to the Play Services error dialog opened with REQUEST_CODE_GOOGLE in onCreate.
        if (requestCode == ConfigurationApp.REQUEST_CODE_GOOGLE && resultCode == Activity.RESULT_OK) {

            // Same deferred map request as in onCreate; the marker code below runs only if mapa
            // was already set.
            if (mapa == null) {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            }

            if (mapa != null) {
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapa.setMyLocationEnabled(true);
                mapa.getUiSettings().setZoomControlsEnabled(true);
                mapa.getUiSettings().setCompassEnabled(true);
                final LatLng punto = new LatLng(Double.parseDouble(ubicacion.getGpsLat()), Double.parseDouble(ubicacion.getGpsLong()));

                // Marcador
                photo = UtilImagen.recuperaBitmapFromSD(sectorPadre.getImagenPin());
                photo = UtilImagen.resizeImagen(photo, Util.getPixels(UbicacionDetalleMapaActivity.this, 40));
                MarkerOptions marker = new MarkerOptions();
                marker.position(punto);
                marker.title(ubicacion.getNombre());
                // In this path the snippet is the location's phone number, not a distance.
                marker.snippet(ubicacion.getTelefono());
                if (photo != null) {
                    marker.icon(BitmapDescriptorFactory.fromBitmap(photo));
                }

                mapa.addMarker(marker);
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(punto, 15));
                cargarKML();

                ImageButton botonSatelite = (ImageButton) findViewById(R.id.b_satelite);
                botonSatelite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mapa.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                            mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        } else {
                            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                });
            }
        }
    }

    /**
     * Takes a View so it can act as a click handler; it goes through onBackPressed so the exit
     * animation is applied.
     */
    public void atras(View v) {
        onBackPressed();
    }

    /**
     * Builds both KML paths for the current area and this sector, then loads them asynchronously
     * onto mapa with the location name as the target; must run after mapa is set.
     */
    private void cargarKML() {
        // The sector path is joined to the file names with no separator, so it must already end
        // with one; for example a path of sector1/ gives .../sector1/ubicaciones.kml.
        String area = sectorPadre.getPath();
        String rutaUbicaciones = SD.getRUTA(this) + GestorAreas.getInstance(this).getAreaActual().getNombreNormalizado() + "/" + area + "ubicaciones.kml";
        String rutaIndex = SD.getRUTA(this) + GestorAreas.getInstance(this).getAreaActual().getNombreNormalizado() + "/" + area + "index.kml";
        RutaKMLData rut = new RutaKMLData();
        rut.setRutaIndex(rutaIndex);
        rut.setRutaUbicaciones(rutaUbicaciones);
        rut.setNombreUbicacion(ubicacion.getNombre());
        CargarRutasAsync cargarRutasAsync = new CargarRutasAsync(this, mapa, UbicacionDetalleMapaActivity.this);
        cargarRutasAsync.execute(rut);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide-out animation replaces the default transition for this
        // exit.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

}
