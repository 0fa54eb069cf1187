/*
 * Shows one sector's events for a single day, with buttons to step a day back or forward, a
 * date-picker dialog, and a filter button that opens the event-type grid. onCreate takes the
 * sector, the selected day and the event list from the launching intent or from saved state. When
 * a connection exists it wires the controls and calls cargarEventos; otherwise a non-cancelable
 * dialog closes the screen. cargarEventos is the only place that changes dateSelected and refills
 * the list, either from a background DescargaEventosBy download or from a previously saved list. A
 * banner ad is shown or hidden by its load result, and the lifecycle methods pause, resume and
 * destroy it.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norravio.vive.adapter.EventosAdapter;
import com.norravio.vive.custom.CalendarPickerDialog;
import com.norravio.vive.models.Evento;
import com.norravio.vive.models.EventoData;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilDate;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaEventosBy;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class CalendarioActivity2 extends BaseActivity implements View.OnClickListener {
	/**
	 * Sector received in the "sector" extra; it supplies the header title, color and icon and is
	 * passed on to the detail and filter screens.
	 */
	private Sectores sectorPadre;
	/**
	 * Day currently shown; the day-step buttons, the picker and the detail intent all read it, and
	 * only cargarEventos reassigns it after onCreate.
	 */
	private Date dateSelected;
	private ListView listaEventos;
	/**
	 * Kept so that a second tap on the calendar button does not stack another picker while one is
	 * showing.
	 */
	private CalendarPickerDialog dialog;
	/**
	 * Only assigned from saved state; when non-null, cargarEventos shows this list instead of
	 * downloading.
	 */
	private ArrayList<Evento> eventos;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendario2);

		if (savedInstanceState == null) {
			this.sectorPadre = getIntent().getParcelableExtra("sector");
		} else {
			this.sectorPadre = savedInstanceState.getParcelable("sectorPadre");
			// The day is absent when none was chosen (no connection); dateSelected then stays
			// null and falls back to today below.
			long dateSelectedTime = savedInstanceState.getLong("date");
			// getLong returns 0 for a missing key, so the containsKey check is what keeps a
			// missing day from becoming time zero.
			if (savedInstanceState.containsKey("date")) this.dateSelected = new Date(dateSelectedTime);
			this.eventos = savedInstanceState.getParcelableArrayList("eventos");
		}

		adView = (AdView) findViewById(R.id.admod_banner_calendario);

		// The device registered through addTestDevice receives test ads instead of live ones.
		AdRequest request = new AdRequest.Builder()
	    .addTestDevice( "E4198D72AA49CFCC3EE008FFAD049A8F" ).build();

		adView
		        .loadAd(request);
		
		// The banner is made visible when an ad loads, and set to GONE on failure so it takes no
		// layout space.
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
		
		// sectorPadre is used here without a null check, so the intent or saved state must always
		// carry a sector.
		UtilAnalytics.sendScreen((ViveApplication) getApplication(), sectorPadre.getNombreSector());
		int colorSector = sectorPadre.getColor();
		// The stored color has its alpha byte added here, so 0x3366CC becomes 0xFF3366CC, an
		// opaque color.
		findViewById(R.id.nav_top_container).setBackgroundColor(colorSector + 0xFF000000);

		((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
		UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(),
				false, null);

		if (UtilConexion.checkConexion(this)) {
			listaEventos = (ListView) findViewById(R.id.lv_eventos);
			// Falls back to today when neither the intent nor saved state supplied a day.
			if (dateSelected == null) dateSelected = new Date();

			findViewById(R.id.b_show_calendar).setOnClickListener(this);
			findViewById(R.id.b_day_after).setOnClickListener(this);
			findViewById(R.id.b_day_before).setOnClickListener(this);
			findViewById(R.id.b_filtrar).setOnClickListener(this);
			listaEventos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The cast and lookup run inside try, so a failing tap only prints the stack
					// trace; the detail screen gets the sector, the event and the shown day in
					// millis.
					try {
						EventosAdapter adapter = (EventosAdapter) listaEventos.getAdapter();
						Evento evento = (Evento) adapter.getItem(position);
						Intent i = new Intent(CalendarioActivity2.this, EventoDetalleActivity.class);
						i.putExtra("sector", sectorPadre);
						i.putExtra("evento", evento);
						i.putExtra("fecha", dateSelected.getTime());
						startActivity(i);
						overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// First load for the resolved day.
			cargarEventos(dateSelected);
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
			// Not cancelable, so the only way out is the button, which finishes the activity.
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
		}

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
		outState.putParcelable("sectorPadre", sectorPadre);
		// Written only when set, matching the containsKey check in onCreate.
		if (dateSelected != null) outState.putLong("date", dateSelected.getTime());
		outState.putParcelableArrayList("eventos", eventos);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.b_day_before: {
				// Steps by a fixed DAY_IN_MILLIS, so the new day is exactly 24 hours from the
				// current selection.
				cargarEventos(new Date(dateSelected.getTime() - DateUtils.DAY_IN_MILLIS));
				break;
			}
			case R.id.b_day_after: {
				cargarEventos(new Date(dateSelected.getTime() + DateUtils.DAY_IN_MILLIS));
				break;
			}
			case R.id.b_filtrar: {
				// FLAG_ACTIVITY_CLEAR_TOP reuses the type grid if it is already on the back stack
				// and clears the activities above it, including this one.
				Intent i = new Intent(this, CalendarioTiposActivity.class);
				i.putExtra("sector", sectorPadre);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
				break;
			}
			case R.id.b_show_calendar: {
				// A new picker is built only when none exists or the last one has closed; its
				// callback routes the chosen day through cargarEventos.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new CalendarPickerDialog(this, dateSelected, new CalendarPickerDialog.CalendarPickerSelectedDate() {
						@Override
						public void selectedDate(Date date) {
							cargarEventos(date);
						}
					});
					dialog.show();
				}
				break;
			}
		}
	}

	private void cargarEventos(Date date) {
		// Shows the spinner and sets dateSelected and the header before loading, so the header
		// shows the requested day even if the load fails; the format gives the full weekday name
		// followed by day/month/year.
		findViewById(R.id.cargando).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_no_content).setVisibility(View.GONE);
		dateSelected = date;
		((TextView) findViewById(R.id.tv_dia)).setText(UtilDate.getTextFromDateWithFormat(dateSelected, "EEEE dd/MM/yyyy", this));
		if (eventos == null) {
			// An empty adapter is installed first so the previous day's rows disappear while the
			// download runs.
			listaEventos.setAdapter(new EventosAdapter(this, new ArrayList<Evento>()));
			EventoData eventoData = new EventoData();
			eventoData.setDate(dateSelected);
			new DescargaEventosBy(this, new DescargaEventosBy.EventosDescargadosListener() {
				@Override
				public void error() {
					findViewById(R.id.cargando).setVisibility(View.GONE);
					findViewById(R.id.tv_no_content).setVisibility(View.VISIBLE);
				}
				@Override
				public void eventos(HashMap<Date, ArrayList<Evento>> eventos) {
					findViewById(R.id.cargando).setVisibility(View.GONE);
					// Only the list under the first key the iterator yields is used; an empty map
					// leaves eventosDatos empty.
					Iterator<Date> it = eventos.keySet().iterator();
					ArrayList<Evento> eventosDatos = new ArrayList<Evento>();
					if (it.hasNext()) {
						eventosDatos = eventos.get(it.next());
					}
					// A null or empty list shows the no-content message and keeps the empty
					// adapter set above.
					if (eventosDatos == null || eventosDatos.size() <= 0) {
						findViewById(R.id.tv_no_content).setVisibility(View.VISIBLE);
						return;
					} else {
						findViewById(R.id.tv_no_content).setVisibility(View.GONE);
					}
					EventosAdapter adapter = new EventosAdapter(CalendarioActivity2.this, eventosDatos);
					listaEventos.setAdapter(adapter);
				}
			}).execute(new EventoData[] { eventoData });
		} else {
			// The saved list is shown as is, with no download and no empty check.
			EventosAdapter adapter = new EventosAdapter(CalendarioActivity2.this, eventos);
			listaEventos.setAdapter(adapter);
			findViewById(R.id.cargando).setVisibility(View.GONE);
		}
	}

	/**
	 * Handler for the header back button; it goes through onBackPressed so the same exit animation
	 * applies.
	 */
	public void atras(View boton) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the slide-out animation replaces the default transition.
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}

}
