/*
 * Shows a multi-select list of tags for a parent sector and returns the tag list to the calling
 * activity. The sector and tag list come from the launching intent or, after recreation, from
 * saved state. With no list available, DescargaSectoresDisponibles is started, and its callback
 * tiposSector builds the list; clearing the tags calls the same method again. Selection lives in
 * each Tag's own flag, not in ListView check state. The activity sets result code 0 with the list,
 * 2 to see everything and 1 on back.
 */
package com.norravio.vive.online;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.tappx.TAPPXAdBanner;
import com.norravio.vive.BaseActivity;
import com.norravio.vive.R;
import com.norravio.vive.ViveApplication;
import com.norravio.vive.adapter.TagAdapter;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Tag;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaSectoresDisponibles;

import java.util.ArrayList;

/**
 * Activity que se muestra cuando el usuario quiere ver filtros
 * 
 */

public class FiltrosCercaDeActivity extends BaseActivity implements
		DescargaSectoresDisponibles.TiposSectorDisponible {

	/**
	 * Required: onCreate reads its color, name and icon without a null check.
	 */
	private Sectores sectorPadre;
	/**
	 * Stays null until it arrives from the intent, saved state or the download callback.
	 */
	private ArrayList<Tag> caracteristicas;
	private int colorSector;
	// banner
	private PublisherAdView adBanner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtros_ubicaciones);

		// On recreation the saved bundle is used instead of the intent, so tag selections made
		// earlier survive.
		if (savedInstanceState == null) {
			sectorPadre = getIntent().getParcelableExtra("sector");
			if (getIntent().hasExtra("caracteristicas")) {
				caracteristicas = getIntent().getParcelableArrayListExtra(
						"caracteristicas");
			}
		} else {
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
			caracteristicas = savedInstanceState
					.getParcelableArrayList("caracteristicas");
		}

		// The returned ad view is kept so that onResume, onPause and onDestroy can forward
		// lifecycle calls to it.
		adBanner= TAPPXAdBanner.ConfigureAndShowInLinearLayoutAtFirst(this, R.id.taapx_ad_ubicaciones,
				adBanner,"/00000000/YOUR_AD_UNIT_ID");
		
		UtilAnalytics.sendScreen((ViveApplication) getApplication(),
				"Filtros Que hay cerca de");

		// The header and TagAdapter use this value, the sector color minus a fixed constant.
		colorSector = sectorPadre.getColor() - 16777216;

		findViewById(R.id.nav_top_container).setBackgroundColor(colorSector);
		((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre
				.getNombreSector());
		UtilImagen.loadImagen(this,
				((ImageView) findViewById(R.id.nav_top_image)),
				"file:///" + sectorPadre.getImagenIcono(), false, null);

		// The loading indicator stays shown until tiposSector hides it.
		if (caracteristicas == null) {
			findViewById(R.id.cargando).setVisibility(View.VISIBLE);
			new DescargaSectoresDisponibles(FiltrosCercaDeActivity.this, this)
					.execute();
		} else {
			tiposSector(caracteristicas);
		}

		/**
		 * Se pulsa en ver resultados.
		 */
		findViewById(R.id.b_ver_resultados).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();

						// If pressed before the download delivers, the extra holds null.
						intent.putParcelableArrayListExtra("caracteristicas",
								caracteristicas);
						setResult(0, intent);
						finish();
						overridePendingTransition(R.anim.anim_nothing,
								R.anim.anim_slide_out_right);
					}
				});
		/**
		 * Quiere ver todos los resultados
		 */
		findViewById(R.id.b_ver_todos).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Code 2 carries no data, which tells the caller to ignore filters.
						setResult(2);
						finish();
						overridePendingTransition(R.anim.anim_nothing,
								R.anim.anim_slide_out_right);

					}
				});
		/**
		 * Limpiar los tags pulsado
		 */
		findViewById(R.id.b_limpiar_tags).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Before loading there is nothing to clear.
						if (caracteristicas == null) {
							return;
						}
						for (Tag t : caracteristicas) {
							t.setSeleccionad(false);
						}
						// Rebuilds the adapter so every row shows as unselected.
						tiposSector(caracteristicas);
					}
				});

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

	/**
	 * Guardar sectorPadre y caracteristicas para que al restaurar la aplicacion
	 * se pueda cargar bien.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("sectorPadre", sectorPadre);
		// A null list is saved as null, so restoring it starts a new download.
		outState.putParcelableArrayList("caracteristicas", caracteristicas);
		super.onSaveInstanceState(outState);
	}

	public void atras(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or it would not
		// reach the caller.
		setResult(1);
		/**
		 * oculto la actividad.
		 */
		super.onBackPressed();
		/**
		 * Transicion hacia atras.
		 */
		overridePendingTransition(R.anim.anim_nothing,
				R.anim.anim_slide_out_right);
	}

	/**
	 * Usando DescargarSectoresDisponibels
	 */
	@Override
	public void tiposSector(ArrayList<Tag> sectores) {
		// Each call replaces the adapter and the click listener, so calling it again is a full
		// redraw.
		findViewById(R.id.cargando).setVisibility(View.GONE);
		caracteristicas = sectores;
		final ListView lvFiltros = (ListView) findViewById(R.id.lv_filtros);
		lvFiltros.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		final TagAdapter adapter = new TagAdapter(this, colorSector, caracteristicas);
		lvFiltros.setAdapter(adapter);
		lvFiltros.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Tag item=(Tag) adapter.getItem(position);
				// Flips the flag on the tag at this position and redraws the rows.
				item.setSeleccionad(!item.isSeleccionado());
				adapter.notifyDataSetChanged();
			}
		});
	}

}
