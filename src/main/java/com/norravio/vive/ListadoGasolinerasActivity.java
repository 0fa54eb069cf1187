/*
 * Shows a searchable, sortable list of fuel stations for one sector and fuel type, downloaded once
 * a GPS position is available. onCreate reads the sector and fuel from the launching Intent or
 * from saved state, wires the search box, the list and the footer buttons, leaves the buttons
 * disabled, and asks BaseActivity for coordinates. onCurrentLocation either closes the screen
 * through a dialog when no position arrives or starts DescargaGasolinerasAsync. Its callback
 * gasolinerasDescargadas stores the result and enables the buttons. Search, sorting and the map
 * button all act on buscandoGas, so the map receives the stations as they are currently filtered
 * and ordered.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.tappx.TAPPXAdBanner;
import com.norravio.vive.adapter.GasolinerasAdapter;
import com.norravio.vive.models.Gasolinera;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.GasolineraDistanciaComparador;
import com.norravio.vive.util.GasolineraPrecioComparador;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaGasolinerasAsync;

import java.util.ArrayList;
import java.util.Collections;

public class ListadoGasolinerasActivity extends BaseActivity implements DescargaGasolinerasAsync.GasolinerasListener {
	private AutoCompleteTextView etBuscar;
	
	/**
	 * Full download result. It stays null until gasolinerasDescargadas receives a non-null list,
	 * and the text watcher does nothing while it is null.
	 */
	private ArrayList<Gasolinera> gasolineras;
	/**
	 * Stations currently shown. After the download it is the same list object as gasolineras, so
	 * sorting before any search also reorders gasolineras. Each keystroke replaces it with a new
	 * filtered list.
	 */
	private ArrayList<Gasolinera> buscandoGas;
	/**
	 * Fuel type from the "combustible" extra. It is sent as the analytics screen name and passed
	 * to the download task.
	 */
	private String combustible;
	private Sectores sectorPadre;
	private PublisherAdView adBanner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_listado_gasolineras);

		// A null bundle means a first launch, so the values come from the Intent. After recreation
		// they come from the keys written in onSaveInstanceState, and those keys must stay
		// identical.
		if (savedInstanceState == null) {
			sectorPadre = getIntent().getParcelableExtra("sector");
			combustible = getIntent().getStringExtra("combustible");
		}
		else {
			sectorPadre = savedInstanceState.getParcelable("sector");
			combustible = savedInstanceState.getString("combustible");
		}
		
		adBanner = TAPPXAdBanner.ConfigureAndShowInLinearLayoutAtFirst(this,R.id.taapx_ad,adBanner, "/0000000000/ad-unit-placeholder");
		
        // Pantalla analytics
		UtilAnalytics.sendScreen((ViveApplication)getApplication(), combustible);
    	
        // The sector colour minus 16777216 is the value used for the header, the search text and
        // every adapter built here. Keep these expressions the same so the colours match.
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 16777216);
		
		((TextView)findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
		UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

		this.etBuscar = (AutoCompleteTextView)findViewById(R.id.et_buscar);
		final ListView lv = (ListView)findViewById(R.id.lv_gasolineras);
		
		this.etBuscar.setTextColor(sectorPadre.getColor() - 16777216);
		this.etBuscar.setTypeface(ConfigurationApp.getFont(this));
		this.etBuscar.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only hides the keyboard on Enter key-down. Returning false lets the view still
				// handle the key as usual.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			        InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			        inputManager.hideSoftInputFromWindow(etBuscar.getWindowToken(), 0);
			    }
				return false;
			}
		});
        etBuscar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the window switches to resize mode, so the layout is resized for the
				// keyboard rather than covered by it.
				if(hasFocus)
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});
		
		this.etBuscar.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (gasolineras == null) {
					return;
				}
				
				if (s.length() == 0 || buscandoGas == null) {
					buscandoGas = gasolineras;
				}

				// Each change rebuilds buscandoGas from the full list with a case-insensitive
				// substring match on the name. For example, "rep" keeps "Area Repuesto" and
				// "REPOSTAJE". Empty text matches every station, so the full list returns, and any
				// sort applied only to a previous filtered list is lost.
				buscandoGas = new ArrayList<Gasolinera>();
				
				String texto = "" + s;
				for (Gasolinera gasolinera : gasolineras) {
					if (gasolinera.getNombre().toLowerCase().contains(texto.toLowerCase())) {
						buscandoGas.add(gasolinera);
					}
				}
				
				// A new adapter is set rather than updating the old one, because buscandoGas is
				// now a different list object.
				GasolinerasAdapter adapter = new GasolinerasAdapter(ListadoGasolinerasActivity.this, buscandoGas, sectorPadre.getColor() - 16777216);
				lv.setAdapter(adapter);
			}
		});
		
        // **********************************************************************************************************************************************************
        // Acciones sobre los elementos del listado 
        // **********************************************************************************************************************************************************
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through the adapter currently set, so the position refers to the filtered
                // and sorted view, not to gasolineras.
                Gasolinera gasolinera = (Gasolinera)((GasolinerasAdapter)lv.getAdapter()).getItem(position);
                
                Intent intent = new Intent(ListadoGasolinerasActivity.this, GasolineraMapaDetalle.class);
                intent.putExtra("sector", sectorPadre);
                intent.putExtra("gasolinera", gasolinera);
                // CLEAR_TOP: if the detail activity is already in the task, the activities above
                // it are closed and that instance receives the Intent instead of a copy being
                // stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
			}
		});

		// **********************************************************************************************************************************************************
        // Acciones sobre el footer
        // **********************************************************************************************************************************************************
		findViewById(R.id.b_mapa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListadoGasolinerasActivity.this, GasolinerasMapa.class);
				intent.putExtra("sector", sectorPadre);
				// Sends only the visible list, so the map shows just the stations that match the
				// current search.
				intent.putParcelableArrayListExtra("gasolineras", buscandoGas);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
			}
		});
		findViewById(R.id.b_distancia).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buscandoGas != null) {
					// Sorts in place and then rebuilds the adapter. The null check covers a tap
					// that arrives before any result.
					Collections.sort(buscandoGas, new GasolineraDistanciaComparador());
					GasolinerasAdapter adapter = new GasolinerasAdapter(ListadoGasolinerasActivity.this, buscandoGas, sectorPadre.getColor() - 16777216);
					lv.setAdapter(adapter);
				}
			}
		});
		findViewById(R.id.b_precios).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buscandoGas != null) {
					Collections.sort(buscandoGas, new GasolineraPrecioComparador());
					GasolinerasAdapter adapter = new GasolinerasAdapter(ListadoGasolinerasActivity.this, buscandoGas, sectorPadre.getColor() - 16777216);
					lv.setAdapter(adapter);
				}
			}
		});
		
		// The buttons are enabled only in gasolinerasDescargadas with a non-null list. If the
		// download returns null they stay disabled.
		findViewById(R.id.b_mapa).setEnabled(false);
		findViewById(R.id.b_distancia).setEnabled(false);
		findViewById(R.id.b_precios).setEnabled(false);

        // *****************************************************************
        // Marco que necesito las coordenadas GPS
        // *****************************************************************
        quieroCoordenadasGPS(true);
	}
	
	@Override
	protected void onResume() {
		TAPPXAdBanner.Resume(adBanner);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		TAPPXAdBanner.Pause(adBanner);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		TAPPXAdBanner.Destroy(adBanner);
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onCreate. The downloaded list is not saved, so a
		// recreated screen starts without stations.
		outState.putParcelable("sector", sectorPadre);
		outState.putString("combustible", combustible);
	    super.onSaveInstanceState(outState);
	}

    @Override
    public void onCurrentLocation(final Location currentLocation) {
        // BaseActivity's handling of the location runs before this screen reacts to it.
        super.onCurrentLocation(currentLocation);

        // A null location means no position was obtained. The dialog cannot be cancelled, so OK is
        // the only exit, and it closes this screen.
        if (currentLocation == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.requiere_gps));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            dialog.create().show();
        }
        else {
            // Downloads stations near the position for the chosen fuel. This activity is the
            // listener, so the result arrives in gasolinerasDescargadas.
            new DescargaGasolinerasAsync(this, this, currentLocation).execute(combustible);
        }
    }
	
	/**
	 * OnClick para limpiar la búsqueda.
	 * 
	 * @param view
	 */
	public void limpiarBusqueda(View view) {
		// Clearing the text fires onTextChanged with an empty string, which restores the full
		// list.
		this.etBuscar.setText("");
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
	public void gasolinerasDescargadas(ArrayList<Gasolinera> gasolineras) {
		ListView lvGasolineras = (ListView)findViewById(R.id.lv_gasolineras);

		// The loading view is hidden and the list shown even when the result is null. A failed
		// download therefore ends as an empty list with disabled buttons.
		findViewById(R.id.cargando).setVisibility(View.GONE);
		lvGasolineras.setVisibility(View.VISIBLE);
		
		if (gasolineras != null) {
			this.gasolineras = gasolineras;
			// Both fields point to one list here. The filtered copy only appears after the first
			// search change.
			this.buscandoGas = gasolineras;
			GasolinerasAdapter adapterListado = new GasolinerasAdapter(this, gasolineras, sectorPadre.getColor() - 16777216);
			lvGasolineras.setAdapter(adapterListado);
			
			findViewById(R.id.b_mapa).setEnabled(true);
			findViewById(R.id.b_distancia).setEnabled(true);
			findViewById(R.id.b_precios).setEnabled(true);
		}
	}
}
