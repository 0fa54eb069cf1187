/*
 * Shows locations passed in by Intent as markers on a Google map, centres the camera on them, and
 * opens a detail screen when a marker's info window is tapped. onCreate restores the sector and
 * locations, checks Play services and calls loadMapaContent, which requests the map
 * asynchronously. onMapReady then configures the map and, when there are locations, calls
 * cargarUbicaciones. That method prepares marker options on a background thread and posts each
 * addMarker call to the main-thread handler, recording the returned Marker in parametros so an
 * info-window tap can find its Ubicacion. A Play services error dialog reports back through
 * onActivityResult, which calls loadMapaContent again.
 */
package com.norravio.vive;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.norravio.vive.adapter.CustomInfoWindowAdapter;
import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.offline.NuevaUbicacionDetalleOfflineActivity;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.util.UtilMapa;

import java.util.ArrayList;
import java.util.HashMap;

public class ListadoPuntosMapaCercaDeActivity extends FragmentActivity implements OnMapReadyCallback {
	private GoogleMap mapa;
	private Sectores sectorPadre;
	/**
	 * Sector colour minus 16777216, computed once in onCreate and used for the header.
	 */
	private int colorSector;
	/**
	 * Null when the Intent had no "ubicaciones" extra. In that case onMapReady skips
	 * cargarUbicaciones and the footer stays visible.
	 */
	private ArrayList<Ubicacion> ubicaciones;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * loader thread run on the UI thread, in posting order.
	 */
	private Handler handler = new Handler();
	/**
	 * Maps each added Marker to its location. Entries are put in runnables posted to the main
	 * thread, and the info-window click listeners read from it.
	 */
	HashMap<Marker, Ubicacion> parametros;
	/**
	 * View of the map fragment, passed to UtilMapa.panToMarkers. It stays null until
	 * loadMapaContent has run.
	 */
	private View mapaView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.activity_listado_puntos_mapa);
	    
	    if (savedInstanceState == null) {
			sectorPadre = getIntent().getParcelableExtra("sector");
			if (getIntent().hasExtra("ubicaciones")) {
				ubicaciones = getIntent().getParcelableArrayListExtra("ubicaciones");
			}
	    }
	    else {
			// Saved-state keys differ from the Intent keys ("sectorPadre" instead of "sector") and
			// must match onSaveInstanceState.
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
			ubicaciones = savedInstanceState.getParcelableArrayList("ubicaciones");
	    }

        // Estadisticas
        UtilAnalytics.sendScreen((ViveApplication)getApplication(), "Ubicaciones Mapa Cerca De");
	    
        // Nombre y color del sector
	    colorSector = sectorPadre.getColor() - 16777216;
	    findViewById(R.id.nav_top_container).setBackgroundColor(colorSector);
		((TextView)findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
		UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);
		
		// REQUEST_CODE_GOOGLE ties the Play services error flow to onActivityResult, which retries
		// loading the map on RESULT_OK.
		int state = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (state == ConnectionResult.SUCCESS) {
			loadMapaContent();
		} else {
			// getErrorDialog returns null for errors that this dialog cannot resolve. Then nothing
			// is shown and the map is never requested.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(state, this, ConfigurationApp.REQUEST_CODE_GOOGLE);
			if (errorDialog != null) errorDialog.show();
		}
		
		findViewById(R.id.b_satelite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapa != null) {
					// Toggles between normal and hybrid. Any other map type switches to normal.
					// The null check ignores taps before the map is ready.
					if (mapa.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
						mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					}
					else {
						mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ConfigurationApp.REQUEST_CODE_GOOGLE && resultCode == RESULT_OK) {
			loadMapaContent();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("sectorPadre", sectorPadre);
		outState.putParcelableArrayList("ubicaciones", ubicaciones);
	    super.onSaveInstanceState(outState);
	}

    /**
	 * OnClick en la flecha de atrás.
	 * 
	 * @param view
	 */
	public void atras(View view) {
		onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.mapa = googleMap;
		// The same setup appears in loadMapaContent. Keep both blocks in step when changing either
		// one.
		if (mapa != null) {
			mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapa.setMyLocationEnabled(true);
			mapa.getUiSettings().setZoomControlsEnabled(true);
			mapa.getUiSettings().setCompassEnabled(true);
			mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
			
			//cargamos las ubicaciones
			if (ubicaciones != null) {
				// Markers come from cargarUbicaciones. The footer is hidden only when a location
				// list exists.
				findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
				cargarUbicaciones();
			}
			
			mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					//obtenemos la ubicación clickada
			        Ubicacion ubicacion = parametros.get(marker);
	
					Intent intent = new Intent(ListadoPuntosMapaCercaDeActivity.this, NuevaUbicacionDetalleActivity.class);
					// The detail screen depends on GestorConfiguracion: the online activity by
					// default, the offline one when isOnline() is false.
					if (!GestorConfiguracion.getInstance(ListadoPuntosMapaCercaDeActivity.this).isOnline()) {
						intent = new Intent(ListadoPuntosMapaCercaDeActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
					}
	
	                // Passes the location's own sector, not sectorPadre, so each point opens with
	                // its own sector.
	                intent.putExtra("sector", ubicacion.getSector());
	                intent.putExtra("ubicacion", ubicacion);
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(intent);
	                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});
		}
    }

	private void loadMapaContent() {
		// On the first call mapa is null, so the map is only requested. getMapAsync delivers
		// onMapReady later, which means the block below runs only if this method is called again
		// after the map exists.
		if (mapa == null) {
            ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
            mapaView = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getView();
		}

		if (mapa != null) {
			mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapa.setMyLocationEnabled(true);
			mapa.getUiSettings().setZoomControlsEnabled(true);
			mapa.getUiSettings().setCompassEnabled(true);
			mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
			
			//cargamos las ubicaciones
			if (ubicaciones != null) {
				findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
				cargarUbicaciones();
			}
			
			mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					//obtenemos la ubicación clickada
			        Ubicacion ubicacion = parametros.get(marker);
	
					Intent intent = new Intent(ListadoPuntosMapaCercaDeActivity.this, NuevaUbicacionDetalleActivity.class);
					if (!GestorConfiguracion.getInstance(ListadoPuntosMapaCercaDeActivity.this).isOnline()) {
						intent = new Intent(ListadoPuntosMapaCercaDeActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
					}
	
	                intent.putExtra("sector", ubicacion.getSector());
	                intent.putExtra("ubicacion", ubicacion);
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                startActivity(intent);
	                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});
		}
	}
	
	private void cargarUbicaciones() {
		//limpiamos el mapa para que no se dupliquen los marcadores
        mapa.clear();
		// Reading and resizing the pin images happens off the main thread. Every map call is
		// posted to the handler because the map is only touched on the UI thread.
		new Thread() {
			@Override
			public void run() {
				// A fresh map is created for each load, before any marker runnable is posted, so
				// stale Marker keys from an earlier load are dropped.
				parametros = new HashMap<Marker, Ubicacion>();

				//usado para centrar el mapa
				final LatLngBounds.Builder build = new LatLngBounds.Builder();
				
				if (ubicaciones != null) {
					for (final Ubicacion u : ubicaciones) {
	                    //recuperamos el icono y lo situamos en el mapa
	                    Bitmap iconoMarcador = UtilImagen.recuperaBitmapFromSD(u.getSector().getImagenPin());
						//cambiamos el tamaño de la imagen
	                    iconoMarcador = UtilImagen.resizeImagen(iconoMarcador, Util.getPixels(ListadoPuntosMapaCercaDeActivity.this, 40));
	                    // Coordinates are stored as strings and parsed here.
	                    final LatLng lng = new LatLng(Double.parseDouble(u.getGpsLat()), Double.parseDouble(u.getGpsLong()));
	                    final MarkerOptions m = new MarkerOptions();
	
	                    m.position(lng);
	                    m.title(u.getNombre());
	                    // A distance of -1 means unknown, and then the marker gets no snippet.
	                    // Above 1000 the value is shown in km, so 2500 becomes 2.5 through
	                    // distancia_km. Otherwise it is shown in metres, so 850, or exactly 1000,
	                    // goes through distancia_m.
	                    float distancia = u.getDistancia();
	                    //Solo en el caso de que tenga datos sobre la distancia se muestran
	                    if (distancia != -1) {
		                    if (distancia > 1000) {
		                    	m.snippet(String.format(getString(R.string.distancia_km), (double) (distancia / 1000f)));
		                    } else {
		                    	m.snippet(String.format(getString(R.string.distancia_m), (int) distancia));
		                    }
	                    }
	                    // If the bitmap could not be loaded, the marker keeps the default pin.
	                    if (iconoMarcador != null) {
	                    	m.icon(BitmapDescriptorFactory.fromBitmap(iconoMarcador));
	                    }
	
						//guardamos la posición
						build.include(lng);
	
						handler.post(new Runnable() {
							@Override
							public void run() {
		                        // The Marker returned by addMarker is the key an info-window tap
		                        // later uses to find the location.
		                        Marker marker = mapa.addMarker(m);
		                        parametros.put(marker, u);
							}
						});
					}
	
					//nos situamos en el centro de todos los puntos
					handler.post(new Runnable() {
						@Override
						public void run() {
	                        // Posts run in order, so this runs after every marker has been added.
	                        // LatLngBounds.Builder.build() throws on a builder with no points.
	                        if (mapa != null && build != null && mapaView != null && !ubicaciones.isEmpty()) {
								UtilMapa.panToMarkers(mapa, mapaView, build.build());
	                        }
						}
					});
				}
				//si no hay ubicaciones, centramos el mapa en una posición por defecto
				else {
					handler.post(new Runnable() {
						@Override
						public void run() {
	                        mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.9830542,-1.1310886), 15));
						}
					});
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						// Posted last, so the loading view disappears only after every marker and
						// camera runnable queued ahead of it has run.
						findViewById(R.id.cargando).setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}
}
