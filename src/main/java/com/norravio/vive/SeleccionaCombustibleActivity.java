/*
 * Builds a fixed list of five fuel names from string resources and shows it in the sector's
 * colour. A tap opens the station list for that fuel and sector. The sector arrives in "sector"
 * and is saved across recreation under "sectorPadre".
 */
package com.norravio.vive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norravio.vive.adapter.CombustiblesAdapter;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

/**
 * Fuel chooser (menu id 19). The chosen name goes to ListadoGasolinerasActivity as "combustible";
 * it must be one of the comb_* strings, which DescargaGasolinerasAsync maps to a fuel code.
 */
public class SeleccionaCombustibleActivity extends BaseActivity {

	private Sectores sectorPadre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selecciona_combustible);

		// On first launch the sector comes from the intent; after recreation it comes from the
		// saved copy.
		if (savedInstanceState == null) {
			sectorPadre = getIntent().getParcelableExtra("sector");
		} else {
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
		}

		// The caller must supply "sector"; it is used without a null check.
		UtilAnalytics.sendScreen((ViveApplication) getApplication(), sectorPadre.getNombreSector());

		// Top
		findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 0x1000000);
		((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
		UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

		// The insertion order is the order shown on screen.
		ArrayList<String> combustibles = new ArrayList<String>();
		combustibles.add(getString(R.string.comb_g95));
		combustibles.add(getString(R.string.comb_g98));
		combustibles.add(getString(R.string.comb_gAut));
		combustibles.add(getString(R.string.comb_ngAut));
		combustibles.add(getString(R.string.comb_bio));

		final ListView lv = (ListView) findViewById(R.id.lv_combustibles);
		// The rows use the same colour value as the top bar.
		lv.setAdapter(new CombustiblesAdapter(this, combustibles, sectorPadre.getColor() - 0x1000000));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SeleccionaCombustibleActivity.this, ListadoGasolinerasActivity.class);
				intent.putExtra("sector", sectorPadre);
				// The name is read back from the adapter, so exactly the displayed string is sent.
				intent.putExtra("combustible", (String) lv.getAdapter().getItem(position));
				// This screen is not finished, so going back from the station list returns to the
				// chooser.
				startActivity(intent);
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Restored in onCreate when the activity is recreated.
		outState.putParcelable("sectorPadre", sectorPadre);
		super.onSaveInstanceState(outState);
	}

	public void atras(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}
}
