/*
 * Shows the places of one sector as markers on a Google map, with a filter screen and a
 * normal/hybrid toggle. The sector and the optional lists of places and filter features come from
 * the launching intent or, after recreation, from the saved state. Once the map is ready, either
 * the given list is drawn or a download is started, and its callback draws the result. Drawing
 * clears the map, builds markers on a worker thread and posts them to the UI thread, then pans to
 * them and loads the sector's KML routes. Tapping an info window opens a detail screen for that
 * marker's place, and a filter result starts a fresh download with the chosen features or with
 * none.
 */
package com.norravio.vive.online;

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
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.RutaKMLData;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.models.UbicacionData;
import com.norravio.vive.other.CargarRutasAsync;
import com.norravio.vive.other.SD;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.util.UtilMapa;
import com.norravio.vive.ws.DescargaUbicacionesAsync;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gets downloaded places through ubicaciones() and the ready map through onMapReady(); both lead
 * to cargarUbicaciones() when there is something to draw.
 */
public class ListadoPuntosMapaActivity extends FragmentActivity implements  DescargaUbicacionesAsync.UbicacionesDescargadasListener,
OnMapReadyCallback{
	
	/**
	 * Null until onMapReady assigns it; the satellite button and the filter result check it, while
	 * cargarUbicaciones relies on it being set.
	 */
	private GoogleMap mapa;
	/**
	 * Root view of the map fragment, handed to UtilMapa.panToMarkers together with the bounds.
	 */
	private View mapaView;
	private Sectores sectorPadre;
	/**
	 * Places drawn on the map: read by the marker thread, replaced by each download and saved with
	 * the instance state.
	 */
	private ArrayList<Ubicacion> ubicaciones;
	/**
	 * Selected filter features, set to null when the filter screen returns "all". They are sent to
	 * the download, to the filter screen and to the KML route loader.
	 */
	private ArrayList<Caracteristica> caracteristicas;
	/**
	 * Maps each drawn marker to its place for info-window clicks. Each reload makes a new
	 * instance, which also serves as the token that stale posts compare against.
	 */
	HashMap<Marker,Ubicacion> parametros;
	
	/**
	 * Built with the activity on the main thread, so its posts run on the UI thread, where the map
	 * calls must happen.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado_puntos_mapa);
		
		// A fresh start reads the intent, with the sector under "sector". A recreation reads the
		// keys written by onSaveInstanceState, where the sector is under "sectorPadre".
		if(savedInstanceState == null)
		{
			sectorPadre = getIntent().getParcelableExtra("sector");
			if(getIntent().hasExtra("ubicaciones"))
			{
				ubicaciones = getIntent().getParcelableArrayListExtra("ubicaciones");
			}
			if(getIntent().hasExtra("caracteristicas"))
			{
				caracteristicas = getIntent().getParcelableArrayListExtra("caracteristicas");
			}
		}
		else 
		{
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
			ubicaciones = savedInstanceState.getParcelableArrayList("ubicaciones");
			caracteristicas = savedInstanceState.getParcelableArrayList("caracteristicas");
		}
		
		UtilAnalytics.sendScreen((ViveApplication)getApplication(), "Ubicaciones Mapa");
		
		// Adding 0xFF000000 sets full alpha on an RGB-only colour, e.g. 0x336699 becomes
		// 0xFF336699. sectorPadre must be non-null here.
		findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() + 0xFF000000); 
		((TextView)findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
		// The icon path is a local file, so it gets the file scheme prefix.
		UtilImagen.loadImagen(this, (ImageView)findViewById(R.id.nav_top_image), "file:///"+sectorPadre.getImagenIcono(), false, null);
		
		// When Play Services is not usable, only its error dialog is shown and no map is
		// requested; if getErrorDialog returns null, nothing appears. When the dialog resolves the
		// problem, onActivityResult with REQUEST_CODE_GOOGLE requests the map.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if(status != ConnectionResult.SUCCESS){ // Google Play Services are not available
	        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, ConfigurationApp.REQUEST_CODE_GOOGLE);
	        if (errorDialog != null) errorDialog.show();
	    }
	    else 
	    {
	    	// Getting reference to the SupportMapFragment
	        if (mapa == null) {
	            // Getting GoogleMap object from the fragment
		     ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
		     // getMapAsync delivers the map later through onMapReady; the fragment view is kept
		     // now for panning.
		     mapaView = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getView();
	        }
	        if(mapa!=null)
	        {
	        // Enabling MyLocation Layer of Google Map
	        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapa.setMyLocationEnabled(true); 
			mapa.getUiSettings().setZoomControlsEnabled(true);
			mapa.getUiSettings().setCompassEnabled(true);
			mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
			if(ubicaciones==null && sectorPadre.getSectorID()!=ConfigurationApp.SECTOR_ID_CARRIL_BICI)
				descargaUbicaciones(mapa.getMyLocation());
	        else
			{
	        	findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
	        	cargarUbicaciones();
			}
			
			mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					
					@Override
					public void onInfoWindowClick(Marker marker) {
						
						Ubicacion ubicacion = parametros.get(marker);
						if(sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_TRANVIA)
						{
							Intent intent = new Intent(ListadoPuntosMapaActivity.this,NuevaUbicacionDetalleActivity.class);
							intent.putExtra("sector", sectorPadre);
							intent.putExtra("ubicacion", ubicacion);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
						}
						else
						{
							Intent intent = new Intent(ListadoPuntosMapaActivity.this,TranviaDetalleActivity.class);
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
			public void onClick(View v) {
				Intent intent;
				// SECTOR_ID_AUTOBUSES and SECTOR_ID_TRANVIA use the transport filter screen; the rest
				// use the general one.
				if(sectorPadre.getSectorID()==ConfigurationApp.SECTOR_ID_AUTOBUSES || sectorPadre.getSectorID()==ConfigurationApp.SECTOR_ID_TRANVIA)
					intent = new Intent(ListadoPuntosMapaActivity.this,FiltrosTransporteActivity.class);
				else
					intent = new Intent(ListadoPuntosMapaActivity.this,FiltrosUbicacionesActivity.class);
				// The current filter is sent only when one is set.
				intent.putExtra("sector", sectorPadre);
				if(caracteristicas!=null)
					intent.putParcelableArrayListExtra("caracteristicas", caracteristicas);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// REQUEST_CODE_FILTRAR is handled in onActivityResult, which reads the filter
				// result.
				startActivityForResult(intent,ConfigurationApp.REQUEST_CODE_FILTRAR);
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
			}
				
		});
		findViewById(R.id.b_satelite).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(mapa!=null)
					{
						// Any map type other than normal, hybrid included, switches back to
						// normal.
						if(mapa.getMapType()==GoogleMap.MAP_TYPE_NORMAL)
							mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
						else
							mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
						
							
				}
			});

		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE_GOOGLE is the one given to the Play Services error dialog; on success the map
		// is requested again.
		if(requestCode==ConfigurationApp.REQUEST_CODE_GOOGLE)
		{
			if(resultCode == RESULT_OK) {
				if (mapa == null) {
					// Getting GoogleMap object from the fragment
					((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
					mapaView = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getView();

				}

				if(mapa!=null)
				{
					// Enabling MyLocation Layer of Google Map
					mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					mapa.setMyLocationEnabled(true); 
					mapa.getUiSettings().setZoomControlsEnabled(true);
					mapa.getUiSettings().setCompassEnabled(true);
					mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
					if(ubicaciones==null && sectorPadre.getSectorID()!=ConfigurationApp.SECTOR_ID_CARRIL_BICI)	
						descargaUbicaciones(mapa.getMyLocation());
					else
						cargarUbicaciones();

					mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

						@Override
						public void onInfoWindowClick(Marker marker) {

							Ubicacion ubicacion = parametros.get(marker);
							if(sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_TRANVIA)
							{
								Intent intent = new Intent(ListadoPuntosMapaActivity.this,NuevaUbicacionDetalleActivity.class);
								intent.putExtra("sector", sectorPadre);
								intent.putExtra("ubicacion", ubicacion);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
							}
							else
							{
								Intent intent = new Intent(ListadoPuntosMapaActivity.this,TranviaDetalleActivity.class);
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
		}
		else if(requestCode==ConfigurationApp.REQUEST_CODE_FILTRAR)
		{
			// A return from the filter screen with code 0 but no data changes nothing; only code 0
			// with data applies a custom filter.
			if(resultCode == 0 && data!=null)
			{
				//filtro personalizado
				caracteristicas = data.getParcelableArrayListExtra("caracteristicas");
				// With no map yet, the download runs with a null location.
				descargaUbicaciones(mapa != null ? mapa.getMyLocation() : null);
			}
			else if(resultCode == 1)
			{
				//cancelar
			}
			else if(resultCode == 2)
			{
				//todos
				caracteristicas = null;
				descargaUbicaciones(mapa != null ? mapa.getMyLocation() : null);
			}
		}
	}


	@Override
	public void onMapReady(GoogleMap map) {
		
		// Runs once the fragment's map is available; from here the map is set up and the places
		// are shown or downloaded.
		this.mapa = map;
		
		if(mapa!=null)
		{
			// Enabling MyLocation Layer of Google Map
			mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mapa.setMyLocationEnabled(true); 
			mapa.getUiSettings().setZoomControlsEnabled(true);
			mapa.getUiSettings().setCompassEnabled(true);
			mapa.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
			// Downloads only when no list was passed and the sector is not SECTOR_ID_CARRIL_BICI.
			// Otherwise the footer is hidden and the existing list, possibly null, is drawn.
			if(ubicaciones==null && sectorPadre.getSectorID()!=ConfigurationApp.SECTOR_ID_CARRIL_BICI)
				descargaUbicaciones(mapa.getMyLocation());
			else
			{
				findViewById(R.id.ll_footer_mapa).setVisibility(View.GONE);
				cargarUbicaciones();
			}

			mapa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {

					// Null when the marker is not in the current parametros, and then the detail
					// screen gets a null place.
					Ubicacion ubicacion = parametros.get(marker);
					// SECTOR_ID_TRANVIA opens TranviaDetalleActivity; every other sector opens
					// NuevaUbicacionDetalleActivity with the same extras.
					if(sectorPadre.getSectorID() != ConfigurationApp.SECTOR_ID_TRANVIA)
					{
						Intent intent = new Intent(ListadoPuntosMapaActivity.this,NuevaUbicacionDetalleActivity.class);
						intent.putExtra("sector", sectorPadre);
						intent.putExtra("ubicacion", ubicacion);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
					}
					else
					{
						Intent intent = new Intent(ListadoPuntosMapaActivity.this,TranviaDetalleActivity.class);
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
	protected void onSaveInstanceState(Bundle outState) {
		// The sector is saved under a different key than the intent uses, and onCreate reads each
		// source with its own keys. A null list is saved as null.
		outState.putParcelable("sectorPadre", sectorPadre);
		outState.putParcelableArrayList("ubicaciones", ubicaciones);
		outState.putParcelableArrayList("caracteristicas", caracteristicas);
		super.onSaveInstanceState(outState);
	}
		
	/**
	 * Takes a View, the shape an XML onClick handler needs, and acts like the back key.
	 */
	public void atras(View view)
	{
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super has finished the activity, so it sets the exit animation.
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}
	
	/**
	 * Shows the spinner and starts an async download for this sector, filtered by caracteristicas,
	 * using the given location, which may be null. Results come back through ubicaciones(): on
	 * failure that method hides the spinner, and on success the last post of cargarUbicaciones
	 * does.
	 */
	private void descargaUbicaciones(Location location)
	{
		findViewById(R.id.cargando).setVisibility(View.VISIBLE);
		UbicacionData data = new UbicacionData();
		data.sector = sectorPadre;
		data.location = location;
		new DescargaUbicacionesAsync(this, this, caracteristicas, sectorPadre.getSectorID(), this).execute(data);
	}

	@Override
	public void ubicaciones(ArrayList<Ubicacion> ubicaciones) {
		
		// The list is stored even when null or empty, so a later state save keeps that result,
		// while the markers already drawn stay on the map.
		this.ubicaciones = ubicaciones;
		if(ubicaciones!=null && ubicaciones.size()>0)
			cargarUbicaciones();
		else
		{
			findViewById(R.id.cargando).setVisibility(View.GONE);
			Util.mostrarMensaje(ListadoPuntosMapaActivity.this, getString(R.string.error_descargando_ubicaciones));
		}
		
	}
	
	private void cargarUbicaciones()
	 {
		 // Needs mapa to be set. Clearing removes everything drawn earlier, routes included,
		 // before the redraw.
		 mapa.clear();
		 // A fresh map is made on every reload, here on the UI thread, so that the posts of a load
		 // that a newer one has replaced find another map and add nothing.
		 final HashMap<Marker,Ubicacion> carga = parametros = new HashMap<Marker,Ubicacion>();
		 
		 // The worker thread reads ubicaciones, caracteristicas and sectorPadre while the UI
		 // thread may replace them; each UI post checks the parametros token before touching the
		 // map.
		 new Thread(){
			 
			 @Override
			 public void run() {
					
				// The map is filled only from UI-thread posts, so info-window clicks find markers
				// once their post has run.
				// The pin image is scaled to Util.getPixels(this, 40); if it cannot be loaded,
				// markers keep the default icon.
				Bitmap icono = UtilImagen.resizeImagen(UtilImagen.recuperaBitmapFromSD(sectorPadre.getImagenPin()), Util.getPixels(ListadoPuntosMapaActivity.this, 40));
				final LatLngBounds.Builder build = new LatLngBounds.Builder();
				if(ubicaciones!=null)
				{
					for (final Ubicacion u : ubicaciones) {
						// Coordinates are stored as strings. A value that does not parse throws
						// NumberFormatException, which ends this thread before any later posts are
						// made.
						final LatLng coordenadas = new LatLng(Double.parseDouble(u.getGpsLat()), Double.parseDouble(u.getGpsLong()));
						final MarkerOptions m = new MarkerOptions();
						m.position(coordenadas);
						m.title(u.getNombre());
						final float distancia = u.getDistancia();
						// A distance of -1 leaves no snippet. Above 1000 it is shown in km from
						// float division, e.g. 2500 gives 2.5; otherwise it is shown in whole
						// metres, e.g. 850.7 gives 850.
						if(distancia!=-1)
						{
							if(distancia > 1000)
								m.snippet(String.format(getString(R.string.distancia_km), (double)(distancia/1000)));
							else
								m.snippet(String.format(getString(R.string.distancia_m), (int)distancia));
						}
						if(icono!=null)
							m.icon(BitmapDescriptorFactory.fromBitmap(icono));
						// The bounds collect every coordinate on the worker thread and are read
						// only in a later post.
						build.include(coordenadas);
						// Markers must be added on the UI thread
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(parametros != carga)
									return;
								Marker lastMarker = mapa.addMarker(m);
								parametros.put(lastMarker, u);
							}
						});
						
					}
					
					// Posted after every marker post and run in order by the same main-thread
					// queue, so the pan comes after all markers are added.
					handler.post(new Runnable() {
						@Override
						public void run() {
							// LatLngBounds.Builder.build() throws on a builder with no points.
							if(mapa!=null && build!=null && mapaView!=null && !ubicaciones.isEmpty())
								UtilMapa.panToMarkers(mapa, mapaView, build.build());
						}
					});
	        	}
				else
				{
					// Without a list, the camera moves to a fixed point at zoom 15.
					handler.post(new Runnable() {
						@Override
						public void run() {
							mapa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.9830542, -1.1310886), 15));
						}
					});
				}
				
				// Route files sit under the SD root, then the current area's normalized name, then
				// the sector path, e.g. path "x/" gives <root><area>/x/tag.kml and
				// <root><area>/x/index.kml. The path is joined as it is, so it must carry its own
				// trailing separator.
				String path = sectorPadre.getPath();
				String rutaKml = SD.getRUTA(ListadoPuntosMapaActivity.this)+GestorAreas.getInstance(ListadoPuntosMapaActivity.this).getAreaActual().getNombreNormalizado()+"/"+path+"tag.kml";
				String rutaIndex = SD.getRUTA(ListadoPuntosMapaActivity.this)+GestorAreas.getInstance(ListadoPuntosMapaActivity.this).getAreaActual().getNombreNormalizado()+"/"+path+"index.kml";
				final RutaKMLData rkd = new RutaKMLData();
				rkd.setRutaIndex(rutaIndex);
				rkd.setRutaTag(rutaKml);
				rkd.setTagsSeleccionados(caracteristicas);
				
				// Last post of the load: it hides the spinner and starts route loading with the
				// selected features. It is skipped when a newer load has replaced this one.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(parametros != carga)
							return;
						findViewById(R.id.cargando).setVisibility(View.GONE);
						new CargarRutasAsync(ListadoPuntosMapaActivity.this, mapa, ListadoPuntosMapaActivity.this).execute(rkd);	
					}
				});
				
			}
		}.start();
	}
	
}
