/*
 * Shows a list of Ubicacion objects as pins on a Google map under a fixed favourites header, and
 * opens a detail screen when a pin's info window is tapped. The list comes from the intent extra
 * "ubicaciones" on a fresh launch and from the saved state after recreation. onCreate checks Play
 * services and calls loadMapaContent, which asks the map fragment for the map. onMapReady stores
 * the map, configures it and calls cargarUbicaciones. That method prepares markers on a worker
 * thread and posts every map change through the main-thread handler, filling the
 * marker-to-location map that the info-window listener reads.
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

@SuppressWarnings("deprecation")
public class ListadoPuntosMapaFavoritosActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Stays null when the intent lacks the extra; the footer is then left visible and no pins are
	 * loaded from onMapReady.
	 */
	private ArrayList<Ubicacion> ubicaciones;
	private GoogleMap mapa;
	/**
	 * Created during construction on the main thread, so the runnables that cargarUbicaciones
	 * posts from its worker thread run on the main thread, one after another in posting order.
	 */
	private Handler handler = new Handler();
	/**
	 * Filled only inside posted runnables, one entry per added marker, and replaced by a new map
	 * each time cargarUbicaciones starts; the info-window listeners look up the tapped marker
	 * here.
	 */
	HashMap<Marker, Ubicacion> parametros;
	/**
	 * View of the map fragment, passed to UtilMapa.panToMarkers; taken at the same time as the
	 * first getMapAsync request.
	 */
	private View mapaView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado_puntos_mapa);

		// A fresh launch reads the intent; a recreation reads the list that onSaveInstanceState
		// wrote under the same key.
		if (savedInstanceState == null){
			if (getIntent().hasExtra("ubicaciones"))
				ubicaciones = getIntent().getParcelableArrayListExtra("ubicaciones");
		}else{
			ubicaciones = savedInstanceState.getParcelableArrayList("ubicaciones");
		}

		UtilAnalytics.sendScreen((ViveApplication) getApplication(), "Ubicaciones Mapa Favortios");
		
		findViewById(R.id.nav_top_container).setBackgroundColor(getResources().getColor(R.color.fondeo_redondeado_off));
		
		TextView tv = (TextView) findViewById(R.id.nav_top_title);
		tv.setText(getString(R.string.b_mis_favoritos));
		tv.setTextColor(getResources().getColor(R.color.azul_botones));
		
		ImageView iv = (ImageView) findViewById(R.id.nav_iv_back);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));
		iv = (ImageView) findViewById(R.id.nav_top_image);
		iv.setImageResource(R.drawable.ic_conf_favoritos);
		
		// The map is requested only when Play services reports SUCCESS. REQUEST_CODE_GOOGLE matches the
		// check in onActivityResult, which retries loadMapaContent on RESULT_OK.
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		if(code != ConnectionResult.SUCCESS){
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(code, this, ConfigurationApp.REQUEST_CODE_GOOGLE);
			if (errorDialog != null) errorDialog.show();
		} else{
			loadMapaContent();
		}
		
		
		/* 	**************************
		 * 	LISTENERS ONCLICKS
		 *  **************************
		 */ 
		findViewById(R.id.b_satelite).setOnClickListener(new View.OnClickListener() {
			
			// Switches between normal and hybrid, and any type other than normal goes back to
			// normal; does nothing until onMapReady has stored the map.
			@Override
			public void onClick(View v) {
				if (mapa != null){
					if (mapa.getMapType() == GoogleMap.MAP_TYPE_NORMAL){
						mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					}else{
						mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				}
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reached after the user acts on the Play services error dialog shown in onCreate.
		if (requestCode == ConfigurationApp.REQUEST_CODE_GOOGLE && resultCode == RESULT_OK){
			loadMapaContent();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the list across recreation, so onCreate does not need the intent again.
		outState.putParcelableArrayList("ubicaciones", ubicaciones);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 	**************************
	 * 	LISTENER ATRAS
	 * 	**************************
	 */
	
	public void atras(View v){
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		// The transition is overridden after the back handling so the screen slides out to the
		// right.
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		// Called by the map fragment in answer to the getMapAsync request in loadMapaContent; on a
		// first load all map setup happens here.
		mapa = map;

		if (mapa != null){
			mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapa.setMyLocationEnabled(true);
			mapa.getUiSettings().setZoomControlsEnabled(true);
			mapa.getUiSettings().setCompassEnabled(true);

			CustomInfoWindowAdapter mapInfoWindowAdapter = new CustomInfoWindowAdapter(this);
			mapa.setInfoWindowAdapter(mapInfoWindowAdapter);

			// The footer is hidden only when there are locations to pin.
			if (ubicaciones != null){
				findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
				cargarUbicaciones();
			}
			
			
			// Listener Clicks Infowindows de los pins
			mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Gets the location stored for this marker when the marker was added in
					// cargarUbicaciones.
					Ubicacion u = parametros.get(marker);
					
					Intent i;
					
					i = new Intent(ListadoPuntosMapaFavoritosActivity.this, NuevaUbicacionDetalleActivity.class);
					
					GestorConfiguracion gc = GestorConfiguracion.getInstance(ListadoPuntosMapaFavoritosActivity.this);
					// An offline configuration opens the offline detail activity instead; both
					// activities receive the same extras.
					if (!gc.isOnline()){
						i = new Intent(ListadoPuntosMapaFavoritosActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
					}
					
					i.putExtra("sector",		u.getSector());
					i.putExtra("ubicacion",	u);
					
					// With CLEAR_TOP, if the detail activity already runs in this task, the
					// activities above it are closed and the intent is delivered to it.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					startActivity(i);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});
		}
	}
	
	/**
	 * On the first call the map is not ready, so this only requests it asynchronously and skips
	 * the setup below; onMapReady performs it. When the map already exists, as on a retry from
	 * onActivityResult, the same setup runs here directly and reloads the markers.
	 */
	private void loadMapaContent(){
		if (mapa == null) {
			((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ListadoPuntosMapaFavoritosActivity.this);
			mapaView = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getView();
		}

		if (mapa != null){
			mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapa.setMyLocationEnabled(true);
			mapa.getUiSettings().setZoomControlsEnabled(true);
			mapa.getUiSettings().setCompassEnabled(true);

			CustomInfoWindowAdapter mapInfoWindowAdapter = new CustomInfoWindowAdapter(this);
			mapa.setInfoWindowAdapter(mapInfoWindowAdapter);

			if (ubicaciones != null){
				findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
				cargarUbicaciones();
			}
			
			// Listener Clicks Infowindows de los pins
			mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					Ubicacion u = parametros.get(marker);
					
					Intent i;
					
					i = new Intent(ListadoPuntosMapaFavoritosActivity.this, NuevaUbicacionDetalleActivity.class);
					
					GestorConfiguracion gc = GestorConfiguracion.getInstance(ListadoPuntosMapaFavoritosActivity.this);
					if (!gc.isOnline()){
						i = new Intent(ListadoPuntosMapaFavoritosActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
					}
					
					i.putExtra("sector",		u.getSector());
					i.putExtra("ubicacion",	u);
					
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					startActivity(i);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});
		}
		
	}
	
	/**
	 * Creamos un thread en el cual, para cada ubicacion, recuperamos el bitmap del pin del sector
	 * desde la SD y lo redimensionamos.
	 * 
	 * Creamos un MarkerOptions con sus opciones, recogiendo datos de cada una, como la imagen,
	 * titulo y snippet.
	 *  
	 * En un handler escribimos los pins al mapa, y lo enfocamos para que encaje en el mapa todas las 
	 * ubicaciones.
	 */
	private void cargarUbicaciones(){
		
		// Removes earlier markers on the main thread before the worker starts, so a reload does
		// not leave duplicate pins.
		mapa.clear();
		new Thread(){
			public void run() {
				// Replaced before any marker runnable of this load is posted, so those runnables
				// fill the new map.
				parametros = new HashMap<Marker, Ubicacion>();
				
				final LatLngBounds.Builder builder = new LatLngBounds.Builder();
				
				if (ubicaciones != null){
					
					for (final Ubicacion u : ubicaciones) {
						
						// Reading and resizing the pin image from storage is the slow work kept
						// off the main thread; a null bitmap leaves the marker with the default
						// icon.
						Bitmap imgMiniatura = UtilImagen.recuperaBitmapFromSD(u.getSector().getImagenPin());
						imgMiniatura = UtilImagen.resizeImagen(imgMiniatura, Util.getPixels(ListadoPuntosMapaFavoritosActivity.this, 40));

						// Coordinates are stored as strings; a value that does not parse throws
						// NumberFormatException and ends this thread.
						LatLng latLong = new LatLng(Double.parseDouble(u.getGpsLat()), Double.parseDouble(u.getGpsLong()));

						final MarkerOptions m = new MarkerOptions();
						m.position(latLong);
						m.title(u.getNombre());
						float distanceInMeters = u.getDistancia();

						// -1 means no distance is known and the marker gets no snippet. Above 1000
						// m the km string is used, e.g. 2500 gives 2.5; exactly 1000 still uses
						// the metres string, and the int cast truncates fractions, e.g. 999.8
						// gives 999.
						if(distanceInMeters != -1){
							if (distanceInMeters > 1000)
								m.snippet(String.format(getString(R.string.distancia_km), (double) (distanceInMeters/1000)));
							else
								m.snippet(String.format(getString(R.string.distancia_m), (int)distanceInMeters));
						}

						if (imgMiniatura != null)
							m.icon(BitmapDescriptorFactory.fromBitmap(imgMiniatura));
						
						// Each position is included so the final bounds enclose every pin.
						builder.include(latLong);
						
						// GoogleMap must be used on the main thread, so each marker is added and
						// recorded in parametros there.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								Marker marcador = mapa.addMarker(m);
								parametros.put(marcador, u);
							}
						});
						
					}
					
					// build() needs at least one included point: an empty (filtered) list is not panned.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// Posted after every marker runnable, so the camera is fitted only
							// once all pins are on the map.
							if (mapa != null && builder != null && mapaView != null && !ubicaciones.isEmpty())
								UtilMapa.panToMarkers(mapa, mapaView, builder.build());
						}
					});
					
				}else{
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// With no list the camera moves to a fixed coordinate at zoom level
							// 15.
							mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.9830542, -1.1310886), 15));
						}
					});
				}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Posted last, so the loading indicator disappears only after the markers
						// and the camera move have been applied.
						findViewById(R.id.cargando).setVisibility(View.GONE);
					}
				});
				
			};
		}.start();
		
	}
}
