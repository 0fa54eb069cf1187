/*
 * Shows the tags of a transport sector's characteristics as a multi-select list and returns the
 * characteristic list to the caller. Data comes from the intent or saved state. When there is
 * none, DescargaCaracteristicas is started with the sector id, and its callback caracteristicas
 * builds the list; clearing calls the same method to redraw. Each Tag carries its own selection
 * flag, so the returned Caracteristica objects hold the user's choices. The activity sets result
 * code 0 with the list, 2 for all results and 1 on back. The result buttons finish without the
 * custom slide transition that back uses.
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
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Tag;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaCaracteristicas;

import java.util.ArrayList;

/**
 * Activity que se muestra cuando el usuario quiere ver las caractarísticas de
 * los sectores disponibles para transportes
 * 
 */

public class FiltrosTransporteActivity extends BaseActivity implements
		DescargaCaracteristicas.CaracteristicasDescargadasListener {
	/**
	 * Required: onCreate reads its color, name, icon and sector id without a null check.
	 */
	private Sectores sectorPadre;
	/**
	 * Null until loaded, and each element groups its own Tag list.
	 */
	private ArrayList<Caracteristica> caracteristicas;
	private int colorSector;
	// banner
	private PublisherAdView adBanner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filtros_ubicaciones);

		// Saved state takes priority after recreation, so selections survive rotation.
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
		// The ad view is kept for the lifecycle calls in onResume, onPause and onDestroy.
		adBanner= TAPPXAdBanner.ConfigureAndShowInLinearLayoutAtFirst(this, R.id.taapx_ad_ubicaciones,
				adBanner,"/00000000/YOUR_AD_UNIT_ID");
		
		UtilAnalytics.sendScreen((ViveApplication) getApplication(),
				"Filtros Transporte");
		// The sector color minus a fixed constant, used for the header and the tag rows.
		colorSector = sectorPadre.getColor() - 16777216;
		findViewById(R.id.nav_top_container).setBackgroundColor(colorSector);
		((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre
				.getNombreSector());
		UtilImagen.loadImagen(this,
				((ImageView) findViewById(R.id.nav_top_image)),
				"file:///" + sectorPadre.getImagenIcono(), false, null);

		if (caracteristicas == null) {
			findViewById(R.id.cargando).setVisibility(View.VISIBLE);
			// The download is keyed by this sector's id, and the loading indicator stays until the
			// callback hides it.
			new DescargaCaracteristicas(FiltrosTransporteActivity.this, this)
					.execute(sectorPadre.getSectorID());
		} else {
			// Reuses the download callback to draw the list.
			caracteristicas(caracteristicas);
		}

		findViewById(R.id.b_ver_resultados).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent();

						// The whole Caracteristica list is returned, with selection flags inside
						// its tags. If pressed before loading, the extra holds null.
						intent.putParcelableArrayListExtra("caracteristicas",
								caracteristicas);
						setResult(0, intent);
						finish();
					}
				});

		findViewById(R.id.b_ver_todos).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Code 2 carries no data and means show everything.
						setResult(2);
						finish();
					}
				});
		findViewById(R.id.b_limpiar_tags).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Nothing to clear until a list exists.
						if (caracteristicas == null) {
							return;
						}
						// Clears the tags of every characteristic, including those the list does
						// not display.
						for (Caracteristica c : caracteristicas) {
							for (Tag tag : c.getTags()) {
								tag.setSeleccionad(false);
							}
						}
						caracteristicas(caracteristicas);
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
		// A saved null list leads to a fresh download on restore.
		outState.putParcelableArrayList("caracteristicas", caracteristicas);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void caracteristicas(ArrayList<Caracteristica> caracteristicas) {
		findViewById(R.id.cargando).setVisibility(View.GONE);

		// Stored before drawing so the result and clear handlers use the latest list.
		this.caracteristicas = caracteristicas;
		final ListView lvFiltros = (ListView) findViewById(R.id.lv_filtros);
		lvFiltros.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// Only the first Caracteristica's tags are listed. An empty list lists no tags.
		final TagAdapter adapter = new TagAdapter(this, colorSector,
				caracteristicas.isEmpty() ? new ArrayList<Tag>() : caracteristicas.get(0).getTags());
		lvFiltros.setAdapter(adapter);
		lvFiltros.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the tag's own flag and redraws, without using ListView check state.
				Tag item = (Tag) adapter.getItem(position);
				item.setSeleccionad(!item.isSeleccionado());
				adapter.notifyDataSetChanged();
			}
		});

	}

	public void atras(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Set before finishing so the caller receives code 1.
		setResult(1);
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_nothing,
				R.anim.anim_slide_out_right);
	}
}
