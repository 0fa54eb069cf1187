/*
 * Lists offers in a ListView filled once by DescargaOfertasAsync, which calls back ofertas(). The
 * parent sector and location id come from the intent on first creation and from the saved state
 * after recreation, and onSaveInstanceState stores them again. The sector names and colours the
 * top bar. With no connection, a dialog that cannot be cancelled closes the screen. Tapping an
 * offer looks up its sector locally and opens the online or offline location sheet, depending on
 * the configured mode.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norravio.vive.adapter.OfertasAdapter;
import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.models.Oferta;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.offline.NuevaUbicacionDetalleOfflineActivity;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaOfertasAsync;

import java.util.ArrayList;

/**
 * Offers of the area (from the menu) or of one location (from a place sheet, extra
 * "ubicacionId"). Offers only come from the web, so a connection is needed in both modes. Tapping
 * an offer opens the sheet of its location.
 */
public class OfertasActivity extends BaseActivity implements DescargaOfertasAsync.OfertasDescargadasListener {

	/**
	 * onCreate uses this without a null check, so the launching intent must carry a "sector"
	 * extra.
	 */
	private Sectores sectorPadre;
	// -1 = all the offers of the area
	private int ubicacionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ofertas);

		// The keys differ between sources: the intent uses "sector" while the saved state uses
		// "sectorPadre".
		if (savedInstanceState == null) {
			sectorPadre = getIntent().getParcelableExtra("sector");
			ubicacionId = getIntent().getIntExtra("ubicacionId", -1);
		} else {
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
			ubicacionId = savedInstanceState.getInt("ubicacionId", -1);
		}

		UtilAnalytics.sendScreen((ViveApplication) getApplication(), sectorPadre.getNombreSector());

		// Top
		findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() - 0x1000000);
		((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
		// The icon is loaded from local storage by prefixing its stored path with a file URI
		// scheme.
		UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

		// Declared final so the click listener can read its adapter.
		final ListView lv = (ListView) findViewById(R.id.lv_ofertas);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Oferta oferta = (Oferta) lv.getAdapter().getItem(position);
				// Without a sector (none, or one the local table lacks) the place sheet cannot be
				// opened.
				Sectores sector = GestorSectores.getInstance(OfertasActivity.this).getSectorWithId(OfertasActivity.this, "" + oferta.getSectorId());
				// Both checks are needed: an offer may carry sector -1, or a sector id the local
				// table does not hold, which makes the lookup return null.
				if (oferta.getSectorId() == -1 || sector == null) {
					return;
				}

				Intent i;
				// The detail screen follows the saved mode, online or offline, not the current
				// connection.
				if (GestorConfiguracion.getInstance(OfertasActivity.this).isOnline()) {
					i = new Intent(OfertasActivity.this, NuevaUbicacionDetalleActivity.class);
				} else {
					i = new Intent(OfertasActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
				}
				// If the chosen detail screen is already in the back stack, the activities above
				// it are closed instead of stacking a second sheet.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("ubicacionId", oferta.getUbicacionId());
				i.putExtra("sector", sector);
				startActivity(i);
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
			}
		});

		// The spinner stays visible until ofertas() hides it.
		if (UtilConexion.checkConexion(this)) {
			findViewById(R.id.cargando).setVisibility(View.VISIBLE);
			// ubicacionId -1 asks for every offer in the area; any other value asks for that one
			// location's offers.
			new DescargaOfertasAsync(this, this, ubicacionId).execute();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(getString(R.string.necesitas_conexion_datos));
			builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					finish();
				}
			});
			// Because the dialog cannot be cancelled, its button, which finishes the screen, is
			// the only way out.
			builder.setCancelable(false);
			builder.create().show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match those read back in onCreate's saved-state branch.
		outState.putParcelable("sectorPadre", sectorPadre);
		outState.putInt("ubicacionId", ubicacionId);
	}

	public void atras(View boton) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}

	@Override
	public void ofertas(ArrayList<Oferta> ofertas) {
		// The download reports back even after the screen was closed.
		if (isFinishing()) {
			return;
		}
		findViewById(R.id.cargando).setVisibility(View.GONE);
		// The list must be non-null here; when it is empty, only the no-content message is shown
		// and no adapter is set.
		if (ofertas.isEmpty()) {
			findViewById(R.id.tv_no_content).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_no_content).setVisibility(View.GONE);
			((ListView) findViewById(R.id.lv_ofertas)).setAdapter(new OfertasAdapter(this, ofertas));
		}
	}
}
