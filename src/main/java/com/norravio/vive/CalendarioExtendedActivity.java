/*
 * Lists a sector's events grouped by date, filtered either by an event type or by a location id.
 * onCreate reads the sector, a start date (defaulting to now), an optional type and an optional
 * location, or restores them from saved state. It then starts a DescargaEventosBy download whose
 * request object depends on which filter is set, with the type checked first. The activity is
 * itself the download listener: eventos fills an expandable list keyed by date, and error shows
 * the no-content message. Without a connection, a non-cancelable dialog closes the screen.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.adapter.EventosExpandableAdapter;
import com.norravio.vive.models.Evento;
import com.norravio.vive.models.EventoData;
import com.norravio.vive.models.EventoDataTipoEvento;
import com.norravio.vive.models.EventoDataUbicacion;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.TipoEvento;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaEventosBy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CalendarioExtendedActivity extends BaseActivity  implements DescargaEventosBy.EventosDescargadosListener{
	
	private Sectores sectorPadre;
	private TipoEvento tipoEvento;
	private Date date;
	/**
	 * -1 means no location filter; onCreate checks for it before building a location request.
	 */
	private int ubicacionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendario_extended);

		if (savedInstanceState == null) {
			this.sectorPadre = getIntent().getParcelableExtra("sector");
			
			// With no "date" extra, the current time is used.
			date = new Date(getIntent().getLongExtra("date", System.currentTimeMillis()));
			if (getIntent().hasExtra("tipoEvento")) {
				tipoEvento = getIntent().getParcelableExtra("tipoEvento");
			}
			ubicacionId = getIntent().getIntExtra("ubicacionId", -1);
		} else {
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
			tipoEvento = savedInstanceState.getParcelable("tipoEvento");
			// onSaveInstanceState always writes "date", so this restore always finds a value.
			date = new Date(savedInstanceState.getLong("date"));
			ubicacionId = savedInstanceState.getInt("ubicacionId");
		}

		// A screen name is sent only for the type filter.
		if (tipoEvento != null) {
			UtilAnalytics.sendScreen((ViveApplication) getApplication(), "Calendario - " + tipoEvento.getNombre());
		}
		int colorSector = sectorPadre.getColor();
		// Adds the alpha byte, so 0x3366CC becomes 0xFF3366CC.
		findViewById(R.id.nav_top_container).setBackgroundColor(colorSector + 0xFF000000);
		((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
		UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

		if (UtilConexion.checkConexion(this)) {
			findViewById(R.id.cargando).setVisibility(View.VISIBLE);
			if (tipoEvento != null) {
				EventoDataTipoEvento eventoData = new EventoDataTipoEvento();
				eventoData.setDate(date);
				eventoData.setTipoEvento(tipoEvento);
				// The activity is passed twice: as the context and as the listener that receives
				// the results.
				new DescargaEventosBy(this, this).execute(new EventoData[] { eventoData });
			} else if (ubicacionId != -1) {
				EventoDataUbicacion eventoData = new EventoDataUbicacion();
				eventoData.setDate(date);
				eventoData.setUbicacionId(ubicacionId);
				new DescargaEventosBy(this, this).execute(new EventoData[] { eventoData });
			}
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
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable("sectorPadre", sectorPadre);
		outState.putParcelable("tipoEvento", tipoEvento);
		// date is assigned on both onCreate paths, so it is non-null here.
		outState.putLong("date", date.getTime());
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
	public void eventos(HashMap<Date, ArrayList<Evento>> eventos) {
		findViewById(R.id.cargando).setVisibility(View.GONE);
		// A null or empty map shows the no-content message; expandGroup(0) needs a group.
		if (eventos == null || eventos.isEmpty()) {
			findViewById(R.id.tv_no_content).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_no_content).setVisibility(View.GONE);
			ExpandableListView lv = (ExpandableListView) findViewById(R.id.lv_eventos);
			final EventosExpandableAdapter adapter = new EventosExpandableAdapter(this, eventos);
			lv.setAdapter(adapter);
			// Only the first group is expanded; the others stay collapsed until the user opens
			// them.
			lv.expandGroup(0);
			lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					Evento evento = (Evento) adapter.getChild(groupPosition, childPosition);

					Intent i = new Intent(CalendarioExtendedActivity.this, EventoDetalleActivity.class);
					i.putExtra("sector", sectorPadre);
					i.putExtra("evento", evento);
					// The group object is a Date, so the detail screen gets the day of the tapped
					// group, not the requested start date.
					i.putExtra("fecha", ((Date) adapter.getGroup(groupPosition)).getTime());
					startActivity(i);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
					return true;
				}
			});
		}
	}

	@Override
	public void error() {
		// Hides the spinner and shows the same message used for an empty result.
		findViewById(R.id.cargando).setVisibility(View.GONE);
		findViewById(R.id.tv_no_content).setVisibility(View.VISIBLE);
	}
}
