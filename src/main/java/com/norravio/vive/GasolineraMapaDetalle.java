/*
 * Shows one fuel station on a Google map, under a header colored and titled from its parent
 * sector. onCreate reads the sector and station from the launching intent or from saved state,
 * reports the screen name, checks that Google Play services are available and asks the map
 * fragment for its map asynchronously. When the map arrives, onMapReady configures it, drops one
 * marker at the station with its name and price, zooms in, and wires the route, satellite and
 * Street View buttons. onActivityResult repeats the map request after the Play services dialog
 * succeeds, and onSaveInstanceState stores both objects under the keys onCreate reads back.
 */
package com.norravio.vive;

import android.app.Dialog;
import android.content.Intent;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norravio.vive.models.Gasolinera;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

public class GasolineraMapaDetalle extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady stores the map; the request paths in onCreate and onActivityResult ask
     * for it only while it is still null.
     */
    private GoogleMap mapa;
    private Sectores sectorPadre;
    /**
     * Both must be present: a missing extra or saved entry leaves them null, and the calls that
     * follow in onCreate throw NullPointerException.
     */
    private Gasolinera gasolinera;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubicacion_detalle_mapa);

        if (savedInstanceState == null) {
            // On a first launch the intent key is "sector", while saved state uses "sectorPadre",
            // so the two sources are not interchangeable.
            sectorPadre = getIntent().getParcelableExtra("sector");
            gasolinera = getIntent().getParcelableExtra("gasolinera");
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            gasolinera = savedInstanceState.getParcelable("gasolinera");
        }
        UtilAnalytics.sendScreen((ViveApplication)getApplication(), gasolinera.getNombre());
        // Adding 0xff000000 sets the alpha byte when the stored color has none: a stored 0x3366CC
        // becomes 0xFF3366CC, fully opaque.
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() + 0xff000000);
        ((TextView)findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView)findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        //Comprobamos si tenemos los servicios de Google Play instalados
        int resultado = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultado != ConnectionResult.SUCCESS) {
            // REQUEST_CODE_GOOGLE is the one onActivityResult checks before trying to load the map
            // again.
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultado, this, ConfigurationApp.REQUEST_CODE_GOOGLE);
            if (errorDialog != null) errorDialog.show();
        } else {
            //Obtenemos una referencia al SupportMapFragment y obtenemos su mapa
            if (mapa == null) {
                SupportMapFragment fragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // getMapAsync returns at once and hands the map to onMapReady later on the main
                // thread; onMapReady holds the same setup as the block below.
                fragment.getMapAsync(this);

            }
            //Volvemos a comprobar si se ha obtenido correctamente
            if (mapa != null){
                //El mapa se ha obtenido correctamente y lo configuramos
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapa.setMyLocationEnabled(true);
                mapa.getUiSettings().setZoomControlsEnabled(true);
                mapa.getUiSettings().setCompassEnabled(true);

                LatLngBounds.Builder totalCamera = new LatLngBounds.Builder();
                String gasolineraLatitud = gasolinera.getGpsLat();
                String gasolineraLongitud = gasolinera.getGpsLon();
                LatLng coordenadas = new LatLng(Double.parseDouble(gasolineraLatitud), Double.parseDouble(gasolineraLongitud));
                MarkerOptions marcador = new MarkerOptions();
                marcador.position(coordenadas);
                marcador.title(gasolinera.getNombre());
                marcador.snippet(gasolinera.getPrecio());
                marcador.icon(BitmapDescriptorFactory.fromResource(gasolinera.getIcon()));
                mapa.addMarker(marcador);
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenadas, 16));
                totalCamera.include(coordenadas);

                Button btnTrafico = (Button) findViewById(R.id.btruta);
                btnTrafico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + gasolinera.getGpsLat() + "," + gasolinera.getGpsLon()));
                        startActivity(navigation);
                    }
                });

                ImageButton bSatelite = (ImageButton)findViewById(R.id.b_satelite);
                bSatelite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mapa.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                            mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        } else {
                            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }
                    }
                });

                ImageButton bStreetView = (ImageButton)findViewById(R.id.b_street_view);
                bStreetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + gasolinera.getGpsLat() + "," + gasolinera.getGpsLon() + "&cbp=1,99.56,,1,-5.27&mz=21"));
                        startActivity(intent);
                    }
                });

            }	  
        }
    }
	
	@Override
	public void onMapReady(GoogleMap map) {
        // Storing the map in the field lets the satellite toggle listener read and change its type
        // after this method returns.
        mapa = map;
        //Volvemos a comprobar si se ha obtenido correctamente
        if (mapa != null){
            //El mapa se ha obtenido correctamente y lo configuramos
            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Needs the location permission granted at runtime; without it the Maps API throws
            // SecurityException here.
            mapa.setMyLocationEnabled(true);
            mapa.getUiSettings().setZoomControlsEnabled(true);
            mapa.getUiSettings().setCompassEnabled(true);

            LatLngBounds.Builder totalCamera = new LatLngBounds.Builder();
            String gasolineraLatitud = gasolinera.getGpsLat();
            String gasolineraLongitud = gasolinera.getGpsLon();
            // Coordinates arrive as strings: "40.4168" parses to 40.4168, while a null or
            // non-numeric value throws and aborts the rest of the setup, leaving the buttons
            // unwired.
            LatLng coordenadas = new LatLng(Double.parseDouble(gasolineraLatitud), Double.parseDouble(gasolineraLongitud));
            MarkerOptions marcador = new MarkerOptions();
            marcador.position(coordenadas);
            marcador.title(gasolinera.getNombre());
            marcador.snippet(gasolinera.getPrecio());
            // getIcon is used as a drawable resource id for the marker image.
            marcador.icon(BitmapDescriptorFactory.fromResource(gasolinera.getIcon()));
            mapa.addMarker(marcador);
            // Centers the camera on the station at zoom level 16 without animation.
            mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenadas, 16));
            totalCamera.include(coordenadas);

            Button btnTrafico = (Button) findViewById(R.id.btruta);
            btnTrafico.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URI joins the two coordinate strings: lat "40.41" and lon "-3.70" give
                    // google.navigation:q=40.41,-3.70. If no installed app handles it,
                    // startActivity throws ActivityNotFoundException.
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + gasolinera.getGpsLat() + "," + gasolinera.getGpsLon()));
                    startActivity(navigation);
                }
            });

            ImageButton bSatelite = (ImageButton)findViewById(R.id.b_satelite);
            bSatelite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles between normal and hybrid; any type other than normal switches back
                    // to normal.
                    if (mapa.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else {
                        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                }
            });

            ImageButton bStreetView = (ImageButton)findViewById(R.id.b_street_view);
            bStreetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cbll carries the station coordinates; the camera parameters after it are
                    // fixed in the string.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + gasolinera.getGpsLat() + "," + gasolinera.getGpsLon() + "&cbp=1,99.56,,1,-5.27&mz=21"));
                    startActivity(intent);
                }
            });

        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the request started with REQUEST_CODE_GOOGLE reaches here.
        if (requestCode == ConfigurationApp.REQUEST_CODE_GOOGLE && resultCode == RESULT_OK) {
            //Obtenemos una referencia al SupportMapFragment y obtenemos su mapa
            if (mapa == null) {
                SupportMapFragment fragment =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // Same asynchronous request as in onCreate; the map still arrives through
                // onMapReady.
                fragment.getMapAsync(this);
            }
            //Volvemos a comprobar si se ha obtenido correctamente
            if (mapa != null){
                //El mapa se ha obtenido correctamente y lo configuramos
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapa.setMyLocationEnabled(true);
                mapa.getUiSettings().setZoomControlsEnabled(true);
                mapa.getUiSettings().setCompassEnabled(true);

                LatLngBounds.Builder totalCamera = new LatLngBounds.Builder();
                String gasolineraLatitud = gasolinera.getGpsLat();
                String gasolineraLongitud = gasolinera.getGpsLon();
                LatLng coordenadas = new LatLng(Double.parseDouble(gasolineraLatitud), Double.parseDouble(gasolineraLongitud));
                MarkerOptions marcador = new MarkerOptions();
                marcador.position(coordenadas);
                marcador.title(gasolinera.getNombre());
                marcador.snippet(gasolinera.getPrecio());
                marcador.icon(BitmapDescriptorFactory.fromResource(gasolinera.getIcon()));
                mapa.addMarker(marcador);
                mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(coordenadas, 16));
                totalCamera.include(coordenadas);

                Button btnTrafico = (Button) findViewById(R.id.btruta);
                btnTrafico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + gasolinera.getGpsLat() + "," + gasolinera.getGpsLon()));
                        startActivity(navigation);
                    }
                });
            }
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones onCreate reads from savedInstanceState, and Sectores and
        // Gasolinera must be Parcelable for putParcelable to accept them.
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putParcelable("gasolinera", gasolinera);

    }

    /**
     * Public, void and taking a View: the signature Android requires for a handler named in a
     * layout's android:onClick.
     */
    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after super.onBackPressed finishes the activity, so the two animation
        // resources replace the default transition: the first for the screen coming back, the
        // second for this one leaving.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }



}
