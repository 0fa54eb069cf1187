/*
 * Shows a sector's event types as a grid; tapping one opens CalendarioExtendedActivity filtered by
 * that type. onCreate restores the sector, loads a banner ad that is shown or hidden by its load
 * result, and paints the header in the sector's color. It then shows the spinner and starts a
 * DescargaTiposCalendario download with this activity as the listener. tiposEventos receives the
 * types, hides the spinner and fills the grid. The ad is paused, resumed and destroyed with the
 * activity.
 */
package com.norravio.vive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norravio.vive.adapter.TiposEventosAdapter;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.TipoEvento;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaTiposCalendario;

import java.util.ArrayList;

public class CalendarioTiposActivity extends BaseActivity implements DescargaTiposCalendario.TiposEventosListener {
	private Sectores sectorPadre;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendario_tipo);

		if (savedInstanceState == null) {
			this.sectorPadre = getIntent().getParcelableExtra("sector");
		} else {
			this.sectorPadre = savedInstanceState.getParcelable("sectorPadre");
		}
		
		// The banner is made visible on load and set to GONE on failure, so a failed ad takes no
		// space.
		adView = (AdView) findViewById(R.id.admod_banner_calendario_tipo);

		AdRequest request = new AdRequest.Builder()
	    .addTestDevice( "E4198D72AA49CFCC3EE008FFAD049A8F" ).build();

		adView
		        .loadAd(request);
		
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						adView.setVisibility(View.VISIBLE);
						super.onAdLoaded();
					}
					@Override
					public void onAdFailedToLoad(int errorCode) {
						adView.setVisibility(View.GONE);
						super.onAdFailedToLoad(errorCode);
					}
				});

		int colorSector = sectorPadre.getColor();
		// Adds the alpha byte, so 0x3366CC becomes an opaque 0xFF3366CC.
		findViewById(R.id.nav_top_container).setBackgroundColor(colorSector + 0xFF000000);

		((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
		UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(),
				false, null);

		findViewById(R.id.cargando).setVisibility(View.VISIBLE);
		
		// Runs on every creation, including after a restore, because only the sector is saved.
		new DescargaTiposCalendario(this, this).execute();
	}
	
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

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("sectorPadre", sectorPadre);
	}

	@Override
	public void tiposEventos(ArrayList<TipoEvento> tipos) {
		findViewById(R.id.cargando).setVisibility(View.GONE);
		GridView tiposView = (GridView) findViewById(R.id.gv_tipos);
		// final so the click listener can read the tapped type from the adapter.
		final TiposEventosAdapter adapter = new TiposEventosAdapter(this, tipos);
		tiposView.setAdapter(adapter);
		tiposView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TipoEvento tipoEvento = (TipoEvento) adapter.getItem(position);
				Intent i = new Intent(CalendarioTiposActivity.this, CalendarioExtendedActivity.class);
				i.putExtra("sector", sectorPadre);
				i.putExtra("tipoEvento", tipoEvento);
				// No date extra is sent, so the next screen starts from the current time.
				startActivity(i);
				overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
			}
		});
	}

	/**
	 * Handler for the header back button; it goes through onBackPressed for the exit animation.
	 */
	public void atras(View boton) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}

}
