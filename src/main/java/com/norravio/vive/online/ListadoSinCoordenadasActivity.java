/*
 * Shows a searchable list of locations for one sector, without a map or AR view, downloaded
 * through DescargaUbicacionesAsync, which reports back through ubicaciones(). The sector, the
 * isFicha flag, the active characteristic filters and both location lists come from the launching
 * Intent on first start or from the saved Bundle after recreation. Typing in the header search box
 * runs FiltroUbicacionesAsync over the full downloaded list and swaps the adapter's items. The
 * filter screen returns through onActivityResult, which may replace or clear the characteristics
 * and trigger a new download.
 */
package com.norravio.vive.online;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.norravio.vive.R;
import com.norravio.vive.UbicacionDetalleMapaActivity;
import com.norravio.vive.ViveApplication;
import com.norravio.vive.adapter.UbicacionesAdapter;
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.models.UbicacionData;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaUbicacionesAsync;

import java.util.ArrayList;

public class ListadoSinCoordenadasActivity extends BaseActivity implements DescargaUbicacionesAsync.UbicacionesDescargadasListener
{
	private static final String TAG = ListadoSinCoordenadasActivity.class.getSimpleName();
	
	private ViewFlipper viewFlipper;
	private ListView listView;
	private AutoCompleteTextView etBuscar;
	private UbicacionesAdapter adapter;

	/**
	 * Sector whose name, color and icon style the screen; it is dereferenced unconditionally in
	 * onCreate, so the Intent must carry a "sector" extra.
	 */
	private Sectores sectorPadre;
	/**
	 * When true, item taps open NuevaUbicacionSinCoordenadasDetalleActivity instead of
	 * UbicacionDetalleMapaActivity.
	 */
	private boolean isFicha;
	/**
	 * Characteristic filters sent with each download; null means no filter, and it is reset to
	 * null when the filter screen returns result 2.
	 */
	private ArrayList<Caracteristica> caracteristicas;
	/**
	 * Currently displayed subset after text filtering; it points to the same list as
	 * arrayUbicacionesTotales until a search result replaces it.
	 */
	private ArrayList<Ubicacion> arrayUbicaciones;
	/**
	 * Full result of the last download, used as the source for every text search.
	 */
	private ArrayList<Ubicacion> arrayUbicacionesTotales;
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listado);
		// A null Bundle means a fresh start, so values come from the Intent; otherwise the saved
		// lists and flags are restored, although the download below still runs again when a
		// connection exists.
		if(savedInstanceState == null){
			sectorPadre = getIntent().getParcelableExtra("sector");
			isFicha = getIntent().getBooleanExtra("isFicha",false);
		}else{
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            isFicha = savedInstanceState.getBoolean("isFicha");
			caracteristicas = savedInstanceState.getParcelableArrayList("caracteristicas");
			arrayUbicacionesTotales = savedInstanceState.getParcelableArrayList("ubicacionesTotales");
			arrayUbicaciones = savedInstanceState.getParcelableArrayList("ubicaciones");
		}
		
		adView = (AdView)findViewById(R.id.admod_banner_listado);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("E4198D72AA49CFCC3EE008FFAD049A8F")
	    .build();
	    
	    adView.loadAd(adRequest);
	    // The banner is shown only after an ad loads and is hidden on failure, so a failed request
	    // takes no layout space.
	    adView.setAdListener(new AdListener() {
	    	@Override public void onAdLoaded() {
	    		adView.setVisibility(View.VISIBLE);
	    		super.onAdLoaded();
	    	}
	    	
	    	@Override public void onAdFailedToLoad(int errorCode) {
	    		adView.setVisibility(View.GONE);
	    		super.onAdFailedToLoad(errorCode);
	    	}
	    });
		
		// Instanciar views
		viewFlipper = (ViewFlipper)findViewById(R.id.view_flipper_listado);
		// Registrar analytics
		UtilAnalytics.sendScreen((ViveApplication)getApplication(), sectorPadre.getNombreSector());
		// Obtener instancia del Layout del Navbar para actualizarlo
		findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 16777216);        
        ((TextView)findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
		UtilImagen.loadImagen(this,
				(ImageView)findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);
        // Agregamos el Header al Listado
		listView = (ListView)findViewById(R.id.lv_ubicaciones);
		View header = getLayoutInflater().inflate(R.layout.custom_autocompletetextview, null);
		listView.addHeaderView(header);
        // Instanciar views
		etBuscar = (AutoCompleteTextView) header.findViewById(R.id.et_buscar);
		// Colocar color de la letra
		etBuscar.setTextColor(sectorPadre.getColor() - 16777216);
        // Asignar tipo de letra
        etBuscar.setTypeface(ConfigurationApp.getFont(this));
		etBuscar.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change starts a new task over the full list, so deleting characters widens
				// the result again instead of narrowing an already filtered list.
				String filtro = s.toString();
				new FiltroUbicacionesAsync(arrayUbicacionesTotales).execute(filtro);
			}
			
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }			
			@Override public void afterTextChanged(Editable s) { }
		});
        // Ocultar botones mapa y AR
		findViewById(R.id.b_ver_mapa).setVisibility(View.GONE);
		findViewById(R.id.b_ar).setVisibility(View.GONE);
        // Evento para ver filtros
		((Button)findViewById(R.id.b_filtrar)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v)
			{				
				Intent intent = new Intent(ListadoSinCoordenadasActivity.this, FiltrosUbicacionesActivity.class);
				intent.putExtra("sector",sectorPadre);
				// The current characteristics are forwarded only when some are set; the screen's
				// answer comes back through onActivityResult under REQUEST_CODE_FILTRAR.
				if(caracteristicas != null)
					intent.putParcelableArrayListExtra("caracteristicas", caracteristicas);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, ConfigurationApp.REQUEST_CODE_FILTRAR);
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				try{
					//obtenemos el adapter actual, porque pudo haber sido filtrado, ordenado
					Ubicacion ubicacion = (Ubicacion)adapter.getItem(position);
                    // The same sector and tapped location are passed in both branches; only the
                    // map branch adds FLAG_ACTIVITY_CLEAR_TOP.
                    if (isFicha) {
                        Intent intent = new Intent(ListadoSinCoordenadasActivity.this, NuevaUbicacionSinCoordenadasDetalleActivity.class);
                        intent.putExtra("sector",sectorPadre);
                        intent.putExtra("ubicacion", ubicacion);
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right,
                                R.anim.anim_fade_out);
                    }
                    else{
    					Intent intent = new Intent(ListadoSinCoordenadasActivity.this,UbicacionDetalleMapaActivity.class);
    					intent.putExtra("sector",sectorPadre);
    					intent.putExtra("ubicacion", ubicacion);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    					startActivity(intent);
                        overridePendingTransition(R.anim.anim_slide_in_right,
                                R.anim.anim_fade_out);
                    }
				} catch (Exception e){
					Log.e(TAG,"Error: "+e.toString());
                    e.printStackTrace();
				}
			}
		});
		
		// Descargar información
		findViewById(R.id.cargando).setVisibility(View.VISIBLE);
		// Without a connection no download starts; the dialog cannot be dismissed any other way
		// than its button, which closes this screen.
		if(UtilConexion.checkConexion(this))
			recargarListado();
		else{
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(getString(R.string.necesitas_conexion_datos));
			builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
		             finish();
		         }
		    });
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Hides the list and shows the loading view until ubicaciones() is called back, then downloads
	 * for the sector using the current characteristics.
	 */
	private void recargarListado() {
		findViewById(R.id.cargando).setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        
        UbicacionData data = new UbicacionData();
		data.sector = sectorPadre;
		// A null location is sent, so the download is not tied to the device position.
		data.location = null;
		// Disparar la descarga
		DescargaUbicacionesAsync async = new DescargaUbicacionesAsync(this, this, caracteristicas, sectorPadre.getSectorID(), this);
		async.execute(data);
	}
	
	/**
	 * The ad view is paused, resumed and destroyed together with the activity lifecycle.
	 */
	@Override
	public void onPause() {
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
	
	/**
	 * Saves every field restored in onCreate under the same keys, so the two methods must change
	 * together.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("sectorPadre", sectorPadre);
        outState.putBoolean("isFicha", isFicha);
        outState.putParcelableArrayList("caracteristicas", caracteristicas);
		outState.putParcelableArrayList("ubicacionesTotales", arrayUbicacionesTotales);
		outState.putParcelableArrayList("ubicaciones", arrayUbicaciones);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Click handler referenced by name from a layout; it behaves like the back button, including
	 * the exit animation.
	 */
	public void atras(View button){
		ListadoSinCoordenadasActivity.this.onBackPressed();
	}
	
	@Override public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}
	
	/**
	 * Callback from DescargaUbicacionesAsync; it always hides the loading view, then chooses
	 * between the list and the no-result layout.
	 */
	@Override public void ubicaciones(ArrayList<Ubicacion> ubicaciones) {
		findViewById(R.id.cargando).setVisibility(View.GONE);
		if(ubicaciones.size() > 0){
			findViewById(R.id.tv_no_result).setVisibility(View.GONE);
			viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.lv_ubicaciones)));			
			// Both fields take the same list reference, so the first search filters the full
			// downloaded set.
			arrayUbicacionesTotales =  ubicaciones;
			arrayUbicaciones = arrayUbicacionesTotales;
			// A new adapter is built on every download, replacing any earlier search result.
			adapter = new UbicacionesAdapter(this,ubicaciones,sectorPadre.getColor() - 16777216, true);
	    	listView.setAdapter(adapter);
		}else{
			viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.no_result_layout)));
		}
	}
	
	/**
	 * Background text filter; the list to search is captured when the task is constructed, so a
	 * later download does not affect tasks already running.
	 */
	private class FiltroUbicacionesAsync extends AsyncTask<String, Void, ArrayList<Ubicacion>>{

		private ArrayList<Ubicacion> ubicaciones;
		
		public FiltroUbicacionesAsync(ArrayList<Ubicacion> ubicaciones)
		{
			super();
			this.ubicaciones = ubicaciones;
		}

		/**
		 * Returns the locations whose name or information contains the filter text, ignoring case,
		 * in their original order.
		 */
		@Override protected ArrayList<Ubicacion> doInBackground(String... params)
		{
			ArrayList<Ubicacion> resultados = new ArrayList<Ubicacion>();
			try{
				// With no parameter the whole input list is returned unchanged, not a copy.
				if(params != null && params.length > 0){
					String filtro = params[0];
					for (Ubicacion ubicacion : ubicaciones)
					{
						// An empty filter matches everything because every string contains "",
						// which restores the full list after clearing the box; for example, filter
						// "pla" matches a name "Plaza Mayor".
						if (ubicacion.getNombre().toLowerCase().contains (filtro.toLowerCase()) ||
								ubicacion.getInformacion().toLowerCase().contains(filtro.toLowerCase()))
						{
							resultados.add (ubicacion);
						}
					}
				}else{
					return ubicaciones;
				}
			} catch (Exception e){
				Log.e(TAG,"Error: "+e.toString());
			}
			return resultados;
		}
		
		/**
		 * Runs on the UI thread; it updates the shown subset and toggles the inline no-result text
		 * rather than switching the flipper page.
		 */
		@Override protected void onPostExecute (ArrayList<Ubicacion> ubicaciones)
		{
			super.onPostExecute(ubicaciones);
			
			if(ubicaciones != null){
				arrayUbicaciones = ubicaciones;
				adapter.setItems(arrayUbicaciones);
				if(arrayUbicaciones.size() == 0){
					findViewById(R.id.tv_no_result).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.tv_no_result).setVisibility(View.GONE);
				}
			}
		}		
	}
	
	/**
	 * Layout click handler; clearing the text fires the TextWatcher, whose empty filter brings
	 * back the full list.
	 */
	public void limpiarBusqueda(View button){
		etBuscar.setText("");
	}
	
	/**
	 * REQUEST_CODE_FILTRAR is the filters screen. Result 0 with data applies the returned
	 * characteristics, and result 2 clears them; both reload the list. Any other result keeps the
	 * current filters without reloading.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ConfigurationApp.REQUEST_CODE_FILTRAR){
			if(resultCode == 0 && data != null){
				caracteristicas = data.getParcelableArrayListExtra("caracteristicas");
				recargarListado();
			}else if(resultCode == 2){
				caracteristicas = null;
                recargarListado();
			}
		}
	}
}
