/*
 * Shows every fuel station of a list on one Google map, under a header colored and titled from the
 * parent sector. onCreate reads the sector and the station list from the intent or from saved
 * state, hides the map footer, checks Google Play services, requests the map asynchronously and
 * keeps the map fragment's view in mapaView. onMapReady then adds one marker per station with its
 * name, price and icon and gathers all coordinates into a LatLngBounds builder. When the view is
 * known and the list is not empty, it hands those bounds to UtilMapa.panToMarkers.
 * onSaveInstanceState stores the sector and list under the keys onCreate reads back.
 */
package com.norravio.vive;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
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
import com.norravio.vive.util.UtilMapa;

import java.util.ArrayList;

public class GasolinerasMapa extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mapa;
    private Sectores sectorPadre;
    /**
     * Filled from the "gasolineras" intent extra or saved-state entry; every map setup path
     * iterates it.
     */
    private ArrayList<Gasolinera> gasolineras;
    /**
     * Root view of the map fragment, passed with the bounds to UtilMapa.panToMarkers; while it is
     * null the camera is left where it is.
     */
    private View	mapaView;
    
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_puntos_mapa);

        if (savedInstanceState == null) {
            sectorPadre = getIntent().getParcelableExtra("sector");
            gasolineras = getIntent().getParcelableArrayListExtra("gasolineras");
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            gasolineras = savedInstanceState.getParcelableArrayList("gasolineras");
        }
        UtilAnalytics.sendScreen((ViveApplication)getApplication(), sectorPadre.getNombreSector());
        // Adding 0xff000000 makes a color stored without alpha opaque: 0x3366CC becomes
        // 0xFF3366CC.
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() + 0xff000000);
        ((TextView)findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView)findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);
        findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
        
        int resultado = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultado != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultado, this, ConfigurationApp.REQUEST_CODE_GOOGLE);
            if (errorDialog != null) errorDialog.show();
        } else {
        	//Obtenemos una referencia al SupportMapFragment y obtenemos su mapa
           	if (mapa == null) {
        		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        		// The view is read right after the request, before onMapReady can run, so it is
        		// already set when the markers are placed there.
        		mapaView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getView();
         	}
            //Volvemos a comprobar si se ha obtenido correctamente
            if (mapa != null){
                //El mapa se ha obtenido correctamente y lo configuramos
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapa.setMyLocationEnabled(true);
                mapa.getUiSettings().setZoomControlsEnabled(true);
                mapa.getUiSettings().setCompassEnabled(true);
                findViewById(R.id.cargando).setVisibility(View.VISIBLE);
                LatLngBounds.Builder totalCamera = new LatLngBounds.Builder();
                // A null list throws NullPointerException. An empty list leaves the builder
                // without points, so the camera is not moved.
                for (Gasolinera gasolinera : gasolineras) {
                    String gasolineraLatitud = gasolinera.getGpsLat();
                    String gasolineraLongitud = gasolinera.getGpsLon();
                    LatLng coordenadas = new LatLng(Double.parseDouble(gasolineraLatitud), Double.parseDouble(gasolineraLongitud));
                    MarkerOptions marcador = new MarkerOptions();
                    marcador.position(coordenadas);
                    marcador.title(gasolinera.getNombre());
                    marcador.snippet(gasolinera.getPrecio());
                    marcador.icon(BitmapDescriptorFactory.fromResource(gasolinera.getIcon()));
                    mapa.addMarker(marcador);
                    totalCamera.include(coordenadas);
                }
                // LatLngBounds.Builder.build throws IllegalStateException when no point was
                // included, so an empty list must skip this call.
                if (mapaView != null && !gasolineras.isEmpty()) {
					UtilMapa.panToMarkers(mapa, mapaView, totalCamera.build());
                }
                findViewById(R.id.cargando).setVisibility(View.GONE);
            }	  
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached after the Play services dialog started with REQUEST_CODE_GOOGLE returns successfully.
        if (requestCode == ConfigurationApp.REQUEST_CODE_GOOGLE && resultCode == RESULT_OK) {
        	//Obtenemos una referencia al SupportMapFragment y obtenemos su mapa
           	if (mapa == null) {
        		((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        		// Same request as in onCreate after the dialog returns; the markers are then
        		// placed by onMapReady once the map arrives.
        		mapaView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getView();
        	}
            //Volvemos a comprobar si se ha obtenido correctamente
            if (mapa != null){
                //El mapa se ha obtenido correctamente y lo configuramos
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mapa.setMyLocationEnabled(true);
                mapa.getUiSettings().setZoomControlsEnabled(true);
                mapa.getUiSettings().setCompassEnabled(true);
                findViewById(R.id.cargando).setVisibility(View.VISIBLE);
                LatLngBounds.Builder totalCamera = new LatLngBounds.Builder();
                for (Gasolinera gasolinera : gasolineras) {
                    String gasolineraLatitud = gasolinera.getGpsLat();
                    String gasolineraLongitud = gasolinera.getGpsLon();
                    LatLng coordenadas = new LatLng(Double.parseDouble(gasolineraLatitud), Double.parseDouble(gasolineraLongitud));
                    MarkerOptions marcador = new MarkerOptions();
                    marcador.position(coordenadas);
                    marcador.title(gasolinera.getNombre());
                    marcador.snippet(gasolinera.getPrecio());
                    mapa.addMarker(marcador);
                    totalCamera.include(coordenadas);
                }
                if (mapaView != null && !gasolineras.isEmpty()) {
					UtilMapa.panToMarkers(mapa, mapaView, totalCamera.build());
                }
                findViewById(R.id.cargando).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match the ones onCreate reads from savedInstanceState; the list is stored as an
        // ArrayList of Parcelable stations.
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putParcelableArrayList("gasolineras", gasolineras);
        super.onSaveInstanceState(outState);
    }

	/**
	 * Main setup path: the map is handed over here after getMapAsync, and the loading view stays
	 * visible while the markers are added.
	 */
	public void onMapReady(GoogleMap map) {
        mapa = map;
        //Volvemos a comprobar si se ha obtenido correctamente
        if (mapa != null){
            //El mapa se ha obtenido correctamente y lo configuramos
            mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mapa.setMyLocationEnabled(true);
            mapa.getUiSettings().setZoomControlsEnabled(true);
            mapa.getUiSettings().setCompassEnabled(true);
            findViewById(R.id.cargando).setVisibility(View.VISIBLE);
            LatLngBounds.Builder totalCamera = new LatLngBounds.Builder();
            // Each station adds one marker and one point to the bounds. For stations at (40.0,
            // -3.0) and (41.0, -4.0), the built bounds run from southwest (40.0, -4.0) to
            // northeast (41.0, -3.0).
            for (Gasolinera gasolinera : gasolineras) {
                String gasolineraLatitud = gasolinera.getGpsLat();
                String gasolineraLongitud = gasolinera.getGpsLon();
                // A null or non-numeric coordinate string throws here, which stops the loop before
                // the remaining markers and the pan.
                LatLng coordenadas = new LatLng(Double.parseDouble(gasolineraLatitud), Double.parseDouble(gasolineraLongitud));
                MarkerOptions marcador = new MarkerOptions();
                marcador.position(coordenadas);
                marcador.title(gasolinera.getNombre());
                marcador.snippet(gasolinera.getPrecio());
                // getIcon is used as a drawable resource id for the marker image.
                marcador.icon(BitmapDescriptorFactory.fromResource(gasolinera.getIcon()));
                mapa.addMarker(marcador);
                totalCamera.include(coordenadas);
            }
            if (mapaView != null && !gasolineras.isEmpty()) {
				UtilMapa.panToMarkers(mapa, mapaView, totalCamera.build());
            }
            findViewById(R.id.cargando).setVisibility(View.GONE);
        }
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
        // Called right after super.onBackPressed finishes the activity, so these two animation
        // resources replace the default transition for the screen returning and this one leaving.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }
}
