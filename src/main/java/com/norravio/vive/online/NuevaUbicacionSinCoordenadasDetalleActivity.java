/*
 * Shows the detail screen of one location within a sector. onCreate reads the sector, the location
 * and its id from the intent or saved state, then recargarDetalle starts
 * DescargaDetalleUbicacionAsync, whose result arrives in ubicacion(). That callback puts the
 * videos at the front of the media list, builds the image/video slider with loadingSlider and
 * fills the info blocks through loadUbicacion, which shows each module only when the location has
 * data for it. Audio guides, YouTube playback and the slider share state: starting a video hides
 * the slider controls and stops the current guide, and tapping a guide restores the controls.
 * Turning to landscape hands the media to a separate photo viewer and then locks back to portrait.
 */
package com.norravio.vive.online;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.norravio.vive.BaseActivity;
import com.norravio.vive.CalendarioExtendedActivity;
import com.norravio.vive.NuevoVisorFotografiasActivity;
import com.norravio.vive.OfertasActivity;
import com.norravio.vive.R;
import com.norravio.vive.ViveApplication;
import com.norravio.vive.adapter.ImagenesPageAdapter;
import com.norravio.vive.adapter.LeyendaServiciosAdapter;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.custom.IconTextView;
import com.norravio.vive.custom.TextView;
import com.norravio.vive.fragment.VideoFragment;
import com.norravio.vive.interfaces.YoutubePlayingListener;
import com.norravio.vive.interfaces.YoutubeThumbnailSelected;
import com.norravio.vive.models.Media;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.models.UbicacionData;
import com.norravio.vive.other.SD;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaDetalleUbicacionAsync;

import java.util.ArrayList;

import nl.changer.audiowife.AudioWife;

/**
 * Acts as its own download listener (ubicacion callback), YouTube playback listener and thumbnail
 * listener, so the slider adapter and the async task both call back into this instance.
 */
public class NuevaUbicacionSinCoordenadasDetalleActivity extends BaseActivity implements DescargaDetalleUbicacionAsync.DetalleUbicacionDescargadaListener, YoutubePlayingListener, YoutubeThumbnailSelected {

	private static final String TAG = NuevaUbicacionSinCoordenadasDetalleActivity.class.getSimpleName();

	/**
	 * Starts as the location passed in and is replaced by the downloaded one in ubicacion(); every
	 * load* method and click handler reads it, so it must be non-null before loadingSlider or
	 * loadUbicacion run.
	 */
	private Ubicacion ubicacion;
	/**
	 * Sector the location belongs to; its colour tints the top bar, slider and audio controls, and
	 * its parent chain builds the breadcrumbs.
	 */
	private Sectores sectorPadre;
	private int ubicacionId;

	private ImagenesPageAdapter adapter;
	private IconTextView bFavorito;

	/**
	 * The last* fields hold the views and player of the audio guide opened most recently, so
	 * releaseCurrentAudioguia can collapse it and stop playback before another guide or a video
	 * starts.
	 */
	private IconTextView lastBotonPlay;
	private IconTextView lastBotonPause;
	
	private LinearLayout lastSpinnerLoading;
	private View lastAudioguiaExpand;
	
	/**
	 * Player for the open guide; non-null also means a guide has been started at least once, which
	 * onPause, onYoutubeVideoStarted and onThumbnailSelected check before releasing.
	 */
	private AudioWife lastAudioWifeInstance;

	private ViewPager viewPager;
	private View arrowLeft;
	private View arrowRight;
	private View numImagenes;
	private View ofertasBtn;
	private View eventosBtn;
	/**
	 * Snapshot of which slider controls were visible when a video started, so
	 * onYoutubeVideoStopped shows only those again rather than all of them.
	 */
	private boolean wasVisibleArrowLeft;
	private boolean wasVisibleArrowRight;
	private boolean wasVisibleNumImagenes;
	private boolean wasVisibleOfertas;
	/**
	 * Posts the delayed orientation changes in onResume, onConfigurationChanged and
	 * onFullscreenButtonPressed on the main thread.
	 */
	private Handler handler = new Handler();

	private boolean wasVisibleEventos = false;

	/**
	 * Index of the selected slider page, set when the slider is built and in onPageSelected. It is
	 * used to find the video page when a thumbnail is picked or a guide starts.
	 */
	private int sliderPage = 0;

	/**
	 * Set once the download callback has built the screen, so onResume rebuilds the slider only
	 * when there is a loaded location to show.
	 */
	private boolean ubicacionLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ubicacion_detalle_nueva);

		// A fresh start reads the intent extras; a recreated activity reads the keys written by
		// onSaveInstanceState. The intent key is "sector" but the saved key is "sectorPadre", so
		// both paths must stay in step with those writers.
		if (savedInstanceState == null) {
			sectorPadre = getIntent().getParcelableExtra("sector");
			ubicacion = getIntent().getParcelableExtra("ubicacion");
			// -1 is the fallback when the caller passes no id.
			ubicacionId = getIntent().getIntExtra("ubicacionId", -1);
		} else {
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
			ubicacion = savedInstanceState.getParcelable("ubicacion");
			ubicacionId = savedInstanceState.getInt("ubicacionId");
		}

		// Adding 0xff000000 gives the sector colour full opacity, assuming getColor returns plain
		// RGB: 0x336699 becomes 0xff336699. The same sum is used for every tint on this screen.
		findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() + 0xff000000);

		UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

		// Only starts the download; the views stay mostly hidden until the ubicacion callback
		// fills them.
		recargarDetalle();

	}

	/**
	 * Packs the sector, location and id for the async task. location is null here, so the task
	 * works without a device position, and its result comes back through ubicacion(Ubicacion).
	 */
	private void recargarDetalle() {

		UbicacionData ubicacionData = new UbicacionData();
		ubicacionData.sector = sectorPadre;
		ubicacionData.location = null;
		ubicacionData.ubicacion = ubicacion;
		ubicacionData.ubicacionId = ubicacionId;

		new DescargaDetalleUbicacionAsync(this, this).execute(ubicacionData);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// In portrait the screen is allowed to follow the sensor after 3000 ms, so rotating the
		// device later can reach landscape and open the photo viewer. If the activity resumes
		// already in landscape it is forced back to portrait at once.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}, 3000);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The slider is rebuilt with a new adapter on each resume once data exists, so returning
		// from the photo viewer or a video shows a fresh slider.
		if (ubicacionLoaded) {
			loadingSlider();
		}
	}

	@Override
	protected void onPause() {
		// Stops any playing audio guide when the screen leaves the foreground.
		if (lastAudioWifeInstance != null){
			releaseCurrentAudioguia();	
		}
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("sectorPadre", sectorPadre);
		outState.putParcelable("ubicacion", ubicacion);
		outState.putInt("ubicacionId", ubicacionId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "onConfigurationChanged");
		// Only a switch to landscape reacts. It opens the photo viewer with the full media list,
		// the opaque sector colour and the current slider page, then locks this screen to portrait
		// 500 ms later so it does not stay sideways behind the viewer.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			Intent i = new Intent(NuevaUbicacionSinCoordenadasDetalleActivity.this, NuevoVisorFotografiasActivity.class);
			i.putExtra("imagenes", ubicacion.getMedia());
			i.putExtra("sectorColor", sectorPadre.getColor() + 0xff000000);
			if (viewPager != null) {
				// current_image is sent only when the slider has been built; otherwise the viewer
				// gets no starting index.
				i.putExtra("current_image", viewPager.getCurrentItem());
			}
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}, 500);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * INTERFACE DE CARGUE PARA LA UBICACION DESCARAGDA
	 */

	@Override
	public void ubicacion(Ubicacion ubicacion) {

		// A null result skips all building, so the screen keeps only the header set in onCreate,
		// but the loading overlay is still removed below.
		if (ubicacion != null) {

			UtilAnalytics.sendScreen((ViveApplication) getApplication(), ubicacion.getNombre());

			// Punto cargado
			this.ubicacion = ubicacion;

			// Asignamos el nombre al navegador superior
			((TextView) findViewById(R.id.nav_top_title)).setText(this.ubicacion.getNombre());

			findViewById(R.id.nav_top_b_compartir).setVisibility(View.VISIBLE);
			// The share button is shown and wired only after a successful load, because the link
			// needs the location's normalised name.
			findViewById(R.id.nav_top_b_compartir).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Montamos y compartimos el link de la web
					String lang = GestorIdiomas.getInstance(NuevaUbicacionSinCoordenadasDetalleActivity.this).getIdiomaActual().getShortName();
					String area = GestorAreas.getInstance(NuevaUbicacionSinCoordenadasDetalleActivity.this).getAreaActual().getNombreNormalizado();
					String subpath = sectorPadre.getPath();
					String ubicacionNombre = NuevaUbicacionSinCoordenadasDetalleActivity.this.ubicacion.getNombreNormalizado();

					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");

					// The link is language / area / sector path followed directly by the location
					// name, so any separator between the path and the name has to come from
					// getPath(). Example: lang "es", area "norte", path "playas/", name "cala"
					// gives .../es/norte/playas/cala.
					String url = "http://www.sitio.example/" + lang + "/" + area + "/" + subpath + ubicacionNombre;
					Log.i(TAG, "URL SHARE: " + url);
					
					String text = NuevaUbicacionSinCoordenadasDetalleActivity.this.ubicacion.getNombre() + "\n" + url  + "\n" + getString(R.string.share_subtitle);

					share.putExtra(Intent.EXTRA_SUBJECT, NuevaUbicacionSinCoordenadasDetalleActivity.this.ubicacion.getNombre());
					share.putExtra(Intent.EXTRA_TEXT, text);

					Intent shareWith = Intent.createChooser(share, getString(R.string.enviar_por));
					shareWith.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(shareWith);

				}

			});

			ArrayList<Media> vids = this.ubicacion.getMediaVideos();

			// Walking the videos from last to first and inserting each at index 0 keeps their
			// order at the front: videos [A, B] and media [X] become [B, X] and then [A, B, X].
			for (int i = vids.size() - 1; i >= 0; i--) {
				this.ubicacion.getMedia().add(0, vids.get(i));
			}

			// Cargamos el slider y el resto de la info
			loadingSlider();
			// Runs after the slider because the slider's visibility depends on offers and events,
			// while loadUbicacion fills the remaining modules.
			loadUbicacion();

			ubicacionLoaded = true;

		}

		// Quitar el loading
		findViewById(R.id.cargando).setVisibility(View.GONE);

	}

	/**
	 * Builds the media slider: a new ImagenesPageAdapter over ubicacion's media, a "current/total"
	 * counter, arrows hidden at the first and last page, and the offers and events buttons. It
	 * also stores the control views used by the YouTube callbacks, so those callbacks need this
	 * method to have run.
	 */
	private void loadingSlider() {

		// SLIDER
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		arrowLeft = findViewById(R.id.b_arrow_left);
		arrowRight = findViewById(R.id.b_arrow_right);

		numImagenes = findViewById(R.id.tv_num_imagenes);
		ofertasBtn = findViewById(R.id.b_ofertas);
		eventosBtn = findViewById(R.id.b_eventos);

		// Asignamos el adapter al viewpager
		adapter = new ImagenesPageAdapter(getSupportFragmentManager(), ubicacion.getMedia(), true, sectorPadre.getColor() + 0xff000000);
		adapter.setYoutubePlayingListener(this);
		adapter.setYoutubeThumbnailSelectedListener(this);
		viewPager.setAdapter(adapter);
		sliderPage = viewPager.getCurrentItem();

		final TextView tvItems = (TextView) findViewById(R.id.tv_num_imagenes);
		// Counter is 1-based: the first of five pages shows "1/5".
		tvItems.setText(viewPager.getCurrentItem() + 1 + "/" + adapter.getCount());

		if (viewPager.getCurrentItem() == 0) {
			findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
		} else {
			findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
		}

		// With media of size 5, page 4 is the last one and hides the right arrow; page 0 hides the
		// left arrow.
		if (viewPager.getCurrentItem() == ubicacion.getMedia().size() - 1) {
			findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
		} else {
			findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);
		}

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the counter, sliderPage and the arrow visibility in step on every page
				// change, using the same end rules as the initial set-up.
				tvItems.setText(position + 1 + "/" + adapter.getCount());

				sliderPage = position;

				if (position == 0) {
					findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
				} else {
					findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
				}

				if (position == ubicacion.getMedia().size() - 1) {
					findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
				} else {
					findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

		findViewById(R.id.b_arrow_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			}

		});

		findViewById(R.id.b_arrow_right).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}

		});

		boolean ofertas = showOfertas();
		boolean eventos = showEventos();

		// A single item needs no navigation, so both arrows and the counter are hidden.
		if (ubicacion.getMedia().size() == 1) {
			findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
			findViewById(R.id.b_arrow_left).setVisibility(View.GONE);

			tvItems.setVisibility(View.GONE);

		}

		// With no media at all the slider module is hidden, unless an offers or events button
		// needs its space.
		if (ubicacion.getMedia().size() == 0) {
			if (!ofertas && !eventos) {
				findViewById(R.id.mod_slider).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Shows a pulsing offers button when the location has offers and returns whether it did; the
	 * click opens OfertasActivity for the sector looked up with id "8", filtered by this
	 * location's id.
	 */
	private boolean showOfertas() {

		boolean ofertas = ubicacion.hasOfertas();

		if (ofertas) {

			ImageButton b_ofertas = (ImageButton) findViewById(R.id.b_ofertas);
			b_ofertas.setVisibility(View.VISIBLE);

			final Animation anim_pulse = AnimationUtils.loadAnimation(this, R.anim.anim_pulse);
			b_ofertas.startAnimation(anim_pulse);

			b_ofertas.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(NuevaUbicacionSinCoordenadasDetalleActivity.this, OfertasActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("sector", GestorSectores.getInstance(NuevaUbicacionSinCoordenadasDetalleActivity.this).getSectorWithId(NuevaUbicacionSinCoordenadasDetalleActivity.this, "8"));
					i.putExtra("ubicacionId", ubicacion.getUbicacionID());
					startActivity(i);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);

				}

			});

		}

		return ofertas;

	}

	/**
	 * Same pattern as showOfertas for events: a pulsing button that opens
	 * CalendarioExtendedActivity for the sector with id "68" and this location's id.
	 */
	private boolean showEventos() {

		boolean eventos = ubicacion.hasEventos();

		if (eventos) {

			ImageButton b_eventos = (ImageButton) findViewById(R.id.b_eventos);
			b_eventos.setVisibility(View.VISIBLE);

			final Animation anim_pulse = AnimationUtils.loadAnimation(this, R.anim.anim_pulse);
			b_eventos.startAnimation(anim_pulse);

			b_eventos.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(NuevaUbicacionSinCoordenadasDetalleActivity.this, CalendarioExtendedActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("sector", GestorSectores.getInstance(NuevaUbicacionSinCoordenadasDetalleActivity.this).getSectorWithId(NuevaUbicacionSinCoordenadasDetalleActivity.this, "68"));
					i.putExtra("ubicacionId", ubicacion.getUbicacionID());

					startActivity(i);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);

				}

			});

		}

		return eventos;

	}

	/**
	 * Fills the detail modules below the slider. Each load* helper shows its module only when the
	 * location has the data, so a location with no phone or web simply leaves those rows hidden.
	 */
	private void loadUbicacion() {

		// BOTON FAVORITO
		bFavorito = (IconTextView) findViewById(R.id.b_favorito);
		// The favourite button is always hidden on this screen.
		bFavorito.setVisibility(View.GONE);

		// TITULO UBICACION
		findViewById(R.id.mod_titulo).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_nombre_ubicacion)).setText(ubicacion.getNombre());

		// DISTANCIA
		TextView tvDistancia = (TextView) findViewById(R.id.tv_distancia);
		float distancia = ubicacion.getDistancia();
		// A negative distance means unknown and leaves the text empty. Above 1000 it is shown in
		// km as a double (2500 becomes 2.5); otherwise in whole metres (850.7 becomes 850).
		if (distancia > -1) {
			if (distancia > 1000) {
				tvDistancia.setText(String.format(getString(R.string.distancia_km_2), (double) (distancia / 1000)));
			} else {
				tvDistancia.setText(String.format(getString(R.string.distancia_m_2), (int) distancia));
			}
		} else {
			tvDistancia.setText("");
		}

		// FEEDBACK
		findViewById(R.id.mod_feedback).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Intent.ACTION_SENDTO);
				// The feedback mail goes to the address in the in_mail string, with the location
				// name as subject.
				intent.setData(Uri.parse("mailto:" + Uri.encode(getString(R.string.in_mail))));
				intent.putExtra(Intent.EXTRA_SUBJECT, ubicacion.getNombre());
				startActivity(Intent.createChooser(intent, getString(R.string.send_email)));

			}

		});


		loadBreadcrumbs();

		loadAudioguias();

		loadServicios();

		loadTelefono();
		loadTelefono2();
		loadFax();

		loadEmail();
		loadWeb();
		loadFacebookPage();

		loadHorarios();

		loadHTML();

	}

	private void loadBreadcrumbs() {

		// -------------------------------------------------------------------------------------------
		// Montar el arbol de sectores por encima
		// -------------------------------------------------------------------------------------------

		Sectores s = sectorPadre;
		String breadcrumbs = "";

		// Walks up the parent chain until a sector whose parent id is 0, prepending each name.
		// Example: C (parent B), B (parent A), A (parent 0) gives " / C", then " / B / C", and the
		// root name is added below to give "A / B / C".
		while (s.getSectorIdPadre() != 0) {
			breadcrumbs = " / " + s.getNombreSector() + breadcrumbs;
			s = GestorSectores.getInstance(NuevaUbicacionSinCoordenadasDetalleActivity.this).getSectorWithId(NuevaUbicacionSinCoordenadasDetalleActivity.this, s.getSectorIdPadre() + "");
		}

		breadcrumbs = s.getNombreSector() + breadcrumbs;

		((TextView) findViewById(R.id.tv_breadcrumbs)).setText(breadcrumbs);

	}

	/**
	 * Inflates one row per audio guide into ll_audioguias, tinted with the sector colour, and
	 * shows the module when there is at least one. Each row starts playback on tap through
	 * AudioWife and records itself as the last guide, so only one guide plays at a time.
	 */
	private boolean loadAudioguias() {

		// Relleno las audioguias

		LinearLayout rootAG = (LinearLayout) findViewById(R.id.ll_audioguias);

		ArrayList<Media> mediaAG = ubicacion.getMediaAudioguias();

		boolean hayAudioguias = false;

		if (mediaAG != null && mediaAG.size() > 0) {

			// Muestro linea audioguias con el mod
			findViewById(R.id.linea_audioguias).setVisibility(View.VISIBLE);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (int i = 0; i < mediaAG.size(); i++) {

				final Media mediaAGI = mediaAG.get(i);

				// Inflo mi adapter para la audioguia
				final View adapterView = inflater.inflate(R.layout.adapter_ubicacion_audioguias_item, null);

				// Se obtiene la referencia a todas las vistas importantes
				TextView tituloAG = (TextView) adapterView.findViewById(R.id.titulo_audioguia);
				final IconTextView buttonPlay = (IconTextView) adapterView.findViewById(R.id.b_play);
				final IconTextView buttonPause = (IconTextView) adapterView.findViewById(R.id.b_pause);
				final SeekBar seekBar = (SeekBar) adapterView.findViewById(R.id.seekBarAudioguia);
				final TextView runtime = (TextView) adapterView.findViewById(R.id.runtime_audioguia);
				final TextView endTime = (TextView) adapterView.findViewById(R.id.totaltime_audioguia);
				final LinearLayout audioguia = (LinearLayout) adapterView.findViewById(R.id.audioguia_layout);
				// Gives each row container its own id from its index, so the third guide (i = 2)
				// gets 202.
				audioguia.setId(i + 200);
				final LinearLayout audioguiaExpand = (LinearLayout) adapterView.findViewById(R.id.seek_bar_container);
				final LinearLayout spinnerContainer = (LinearLayout) adapterView.findViewById(R.id.spinner_loading_layout);

				// Se obtiene el seekbar drawable
				LayerDrawable drawable = (LayerDrawable) seekBar.getProgressDrawable();
				// Se asigna el color al progressbar dentro del seekbar
				ClipDrawable progress = (ClipDrawable) drawable.findDrawableByLayerId(R.id.progressshape);
				// The progress layer and the thumb are tinted separately because the seek bar
				// draws them as different drawables.
				progress.setColorFilter(sectorPadre.getColor() + 0xff000000, PorterDuff.Mode.SRC_IN);
				// Se asigna el color al circulo dentro de seekbar
				seekBar.getThumb().setColorFilter(sectorPadre.getColor() + 0xff000000, PorterDuff.Mode.SRC_IN);

				// Se coge el titulo
				if (mediaAGI.getAuthor() != null && mediaAGI.getAuthor().length() > 0) {
					tituloAG.setText(mediaAGI.getTitle() + " (" + mediaAGI.getAuthor() + ")");
				} else {
					tituloAG.setText(mediaAGI.getTitle());
				}
				buttonPlay.setTextColor(sectorPadre.getColor() + 0xff000000);
				buttonPause.setTextColor(sectorPadre.getColor() + 0xff000000);

				// Se ofrece funcionalidad al contenedor de la audioguia, en vez de al botón
				audioguia.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Playback needs a connection because the guide is streamed from its
						// remote URL; without one, only a message is shown.
						if (UtilConexion.checkConexion(NuevaUbicacionSinCoordenadasDetalleActivity.this)) {

							// Antes de ejecutar, restauramos los controles del slider si la pagina actual es un video
							Object fragment = adapter.getItem(sliderPage);

							// If the slider is on a video page, its hidden controls are restored
							// first, since the guide takes over from the video.
							if (fragment instanceof VideoFragment) {
								onYoutubeVideoStopped(null);
							}

							// Si la ocultamos hacemos el efecto de desplegar
							if (audioguiaExpand.getVisibility() == View.GONE) {

								// Antes de ejecutar, paramos el player actual en caso de que haya
								releaseCurrentAudioguia();

								lastBotonPlay = buttonPlay;
								lastBotonPause = buttonPause;

								// Ponemos en 0.0 el runtime timer y aseguramos el seekbar vacio
								runtime.setText("00:00");
								endTime.setText("00:00");
								seekBar.setProgress(0);

								audioguiaExpand.setVisibility(View.VISIBLE);
								lastAudioguiaExpand = audioguiaExpand;

								spinnerContainer.setVisibility(View.VISIBLE);
								lastSpinnerLoading = spinnerContainer;

								// Instanciamos audiowife para el play del mediaPlayer
								Uri urlRemota = Uri.parse(mediaAGI.getUrl());

								// AudioWife is obtained through getInstance, and the returned
								// player is kept so it can be released later.
								lastAudioWifeInstance = AudioWife.getInstance().init(NuevaUbicacionSinCoordenadasDetalleActivity.this, urlRemota);

								// Reproductor
								lastAudioWifeInstance.setPlayView(buttonPlay).setPauseView(buttonPause).setTotalTimeView(endTime).setRuntimeView(runtime).setSeekBar(seekBar);

								// The spinner is hidden right after set-up, before play() is
								// called.
								spinnerContainer.setVisibility(View.GONE);
								lastAudioWifeInstance.play();
							}

						} else {
							Util.mostrarMensaje(NuevaUbicacionSinCoordenadasDetalleActivity.this, getString(R.string.necesitas_conexion_datos));
						}

					}
				});

				hayAudioguias = true;

				// Inflo el adapter al layout raiz de las audioguias
				rootAG.addView(adapterView);
			}
		}

		// Mostramos si hay audioguias
		if (hayAudioguias) {
			findViewById(R.id.mod_audioguias).setVisibility(View.VISIBLE);
		}

		return hayAudioguias;
	}

	/**
	 * Returns the last opened guide to its idle state: collapsed, play shown, pause hidden,
	 * listeners on both buttons removed, and the player released. The null checks let it run
	 * before any guide has been opened.
	 */
	private void releaseCurrentAudioguia(){
		
		if (lastAudioguiaExpand != null){
			lastAudioguiaExpand.setVisibility(View.GONE);
		}
		
		if (lastBotonPlay != null && lastBotonPause != null){
			
			lastBotonPause.setVisibility(View.GONE);
			lastBotonPause.setOnClickListener(null);
			
			lastBotonPlay.setVisibility(View.VISIBLE);
			lastBotonPlay.setOnClickListener(null);
			
		}
		
		if (lastSpinnerLoading != null){
			lastSpinnerLoading.setVisibility(View.GONE);
		}
		
		if (lastAudioWifeInstance != null){
			lastAudioWifeInstance.release();
		}
		
	}
	
	/**
	 * Each service entry is an image file name, loaded from the storage root plus the current
	 * area's normalised name, e.g. <root>norte/<id>. The legend button opens a dialog that pairs
	 * those icons with getServiciosNombre.
	 */
	private boolean loadServicios() {

		boolean hayServicios = false;

		LinearLayout root = (LinearLayout) findViewById(R.id.ll_servicios);

		ArrayList<String> servicios = ubicacion.getServicios();

		if (servicios != null && servicios.size() > 0) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			String path = SD.getRUTA(this);

			for (int i = 0; i < servicios.size(); i++) {

				String idImagen = servicios.get(i);

				// Inflo mi adapter para el servicio
				View adapterView = inflater.inflate(R.layout.adapter_ubicacion_servicios_item, null);

				ImageView imagenSector = (ImageView) adapterView.findViewById(R.id.imagenSector);

				UtilImagen.loadImagen(this, imagenSector, "file:///" + path + GestorAreas.getInstance(this).getAreaActual().getNombreNormalizado() + "/" + idImagen, false, null);

				root.addView(adapterView);

				hayServicios = true;
			}

		}

		// Mostramos los servicios y el boton de leyenda si hay servicios
		if (hayServicios) {
			findViewById(R.id.mod_servicios).setVisibility(View.VISIBLE);
			LinearLayout b_mas = (LinearLayout) findViewById(R.id.b_mas_servicios);
			b_mas.setVisibility(View.VISIBLE);
			b_mas.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Despliega dialog con la leyenda
					final LeyendaServiciosAdapter leyendaServicos = new LeyendaServiciosAdapter(NuevaUbicacionSinCoordenadasDetalleActivity.this, ubicacion.getServicios(), ubicacion.getServiciosNombre());

					AlertDialog.Builder servicios = new AlertDialog.Builder(NuevaUbicacionSinCoordenadasDetalleActivity.this);
					servicios.setTitle(getResources().getString(R.string.leyenda));

					servicios.setAdapter(leyendaServicos, null);

					servicios.setPositiveButton(getResources().getString(android.R.string.ok), null);

					AlertDialog alert = servicios.create();
					// The list view is fetched from the created dialog so its dividers and
					// overscroll glow can be removed before show().
					ListView listView = alert.getListView();
					listView.setDividerHeight(0);

					listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

					alert.show();

				}

			});
		}

		return hayServicios;

	}

	/**
	 * Shows the phone row when a number exists. On devices without telephony the row stays visible
	 * but is disabled and its separator line hidden; otherwise a tap opens the dialer with the
	 * number filled in, without placing the call.
	 */
	private boolean loadTelefono() {

		boolean loadedTelefono = false;

		if (ubicacion.getTelefono() != null && ubicacion.getTelefono().length() > 0) {

			((TextView) findViewById(R.id.tv_telefono)).setText(ubicacion.getTelefono());
			loadedTelefono = true;

		}

		if (loadedTelefono) {

			findViewById(R.id.mod_telefono).setVisibility(View.VISIBLE);

			if (Util.isTelephonyEnabled(this)) {
				findViewById(R.id.mod_telefono).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + ubicacion.getTelefono()));
						startActivity(intent);

					}

				});
			} else {
				findViewById(R.id.mod_telefono).setEnabled(false);
				findViewById(R.id.linea_telefono).setVisibility(View.GONE);
			}

		}

		return loadedTelefono;

	}

	/**
	 * Same as loadTelefono, for the mobile number and its own row.
	 */
	private boolean loadTelefono2() {

		boolean loadedTelefono = false;

		if (ubicacion.getMovil() != null && ubicacion.getMovil().length() > 0) {

			((TextView) findViewById(R.id.tv_telefono_2)).setText(ubicacion.getMovil());
			loadedTelefono = true;

		}

		if (loadedTelefono) {

			findViewById(R.id.mod_telefono_2).setVisibility(View.VISIBLE);

			if (Util.isTelephonyEnabled(this)) {
				findViewById(R.id.mod_telefono_2).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + ubicacion.getMovil()));
						startActivity(intent);

					}

				});
			} else {
				findViewById(R.id.mod_telefono_2).setEnabled(false);
				findViewById(R.id.linea_telefono_2).setVisibility(View.GONE);
			}

		}

		return loadedTelefono;

	}

	/**
	 * Same as loadTelefono for the fax number, which is also handed to the dialer.
	 */
	private boolean loadFax() {

		boolean loadedFax = false;

		if (ubicacion.getFax() != null && ubicacion.getFax().length() > 0) {

			((TextView) findViewById(R.id.tv_fax)).setText(ubicacion.getFax());
			loadedFax = true;

		}

		if (loadedFax) {

			findViewById(R.id.mod_fax).setVisibility(View.VISIBLE);
			if (Util.isTelephonyEnabled(this)) {
				findViewById(R.id.mod_fax).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(Intent.ACTION_DIAL);
						intent.setData(Uri.parse("tel:" + ubicacion.getFax()));
						startActivity(intent);

					}

				});
			} else {
				findViewById(R.id.mod_fax).setEnabled(false);
				findViewById(R.id.linea_fax).setVisibility(View.GONE);
			}

		}

		return loadedFax;

	}

	/**
	 * The address is URI-encoded before being put into the mailto: link, and the chooser lets the
	 * user pick the mail app.
	 */
	private boolean loadEmail() {

		boolean loadedEmail = false;

		if (ubicacion.getEmail() != null && ubicacion.getEmail().length() > 0) {

			((TextView) findViewById(R.id.tv_email)).setText(ubicacion.getEmail());
			loadedEmail = true;

		}

		if (loadedEmail) {

			findViewById(R.id.mod_email).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_email).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:" + Uri.encode(ubicacion.getEmail())));
					startActivity(Intent.createChooser(intent, getString(R.string.send_email)));

				}

			});

		}

		return loadedEmail;

	}

	private boolean loadWeb() {

		boolean loadedWeb = false;

		if (ubicacion.getWeb() != null && ubicacion.getWeb().length() > 0) {

			((TextView) findViewById(R.id.tv_web)).setText(ubicacion.getWeb());
			loadedWeb = true;

		}

		if (loadedWeb) {

			findViewById(R.id.mod_web).setVisibility(View.VISIBLE);

			findViewById(R.id.mod_web).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String url = ubicacion.getWeb();
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

				}

			});

		}

		return loadedWeb;

	}

	private boolean loadFacebookPage() {
		boolean loadedFBWeb = false;

		if (ubicacion.getFacebookPage() != null && ubicacion.getFacebookPage().length() > 0) {

			((TextView) findViewById(R.id.tv_fb)).setText("Facebook");
			loadedFBWeb = true;

		}

		if (loadedFBWeb) {

			findViewById(R.id.mod_fb).setVisibility(View.VISIBLE);

			findViewById(R.id.mod_fb).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String url = ubicacion.getFacebookPage();
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

				}

			});

		}

		return loadedFBWeb;
	}

	private boolean loadHorarios() {

		boolean loadedHorarios = false;
		String texto = "";

		// Each schedule entry is followed by "; ", and the free-text schedule is added at the end:
		// ["Mon 9-14", "Tue 9-14"] plus "Closed holidays" gives "Mon 9-14; Tue 9-14; Closed
		// holidays".
		if (ubicacion.getHorarios() != null && ubicacion.getHorarios().size() > 0) {

			for (String value : ubicacion.getHorarios()) {
				texto += value + "; ";
			}

			loadedHorarios = true;

		}

		if (ubicacion.getHorarioLibre() != null && ubicacion.getHorarioLibre().length() > 0) {
			texto += ubicacion.getHorarioLibre();
			loadedHorarios = true;

		}

		((TextView) findViewById(R.id.tv_horarios)).setText(texto);

		if (loadedHorarios) {
			findViewById(R.id.mod_horarios).setVisibility(View.VISIBLE);
			// The schedule row is shown as plain text: disabled and without its separator line.
			findViewById(R.id.mod_horarios).setEnabled(false);
			findViewById(R.id.linea_horarios).setVisibility(View.GONE);
		}

		return loadedHorarios;

	}

	private boolean loadHTML() {

		boolean loadedHTML = false;

		if (ubicacion.getInformacion() != null && !(ubicacion.getInformacion().equals(""))) {

			WebView myWebView = (WebView) findViewById(R.id.wv_html);
			// Masks away the alpha byte to get a CSS colour: 0xff333333 becomes "#333333".
			String htmlColor = "#" + Integer.toHexString(getResources().getColor(R.color.text_normal_color) & 0x00ffffff);
			// Wraps the location's HTML in a page that loads the bundled font and uses the app's
			// text colour, so the web text matches the native views.
			myWebView.loadDataWithBaseURL(null, " <html>  <head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /> <style type=\"text/css\">@font-face {\tfont-family: MyFont;\tsrc: url('file:///android_asset/ARIAL.TTF');}body {font-family: MyFont;font-size: medium;text-align: justify;color: " + htmlColor + ";}</style></head>  <body> " + ubicacion.getInformacion() + "  </body>   </html> ", "text/html", "utf-8", null);

			loadedHTML = true;
		}

		if (loadedHTML) {
			findViewById(R.id.mod_html).setVisibility(View.VISIBLE);
		}

		return loadedHTML;

	}

	public void atras(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the slide-out-to-the-right exit animation on every way of leaving through back,
		// including atras.
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}

	@Override
	public void onYoutubeVideoStarted() {
		// Flags are cleared first so a control hidden before this video cannot be restored from an
		// older snapshot.
		wasVisibleEventos = false;
		wasVisibleOfertas = false;
		wasVisibleNumImagenes = false;
		wasVisibleArrowRight = false;
		wasVisibleArrowLeft = false;

		if (arrowLeft.getVisibility() == View.VISIBLE)
			wasVisibleArrowLeft = true;
		if (arrowRight.getVisibility() == View.VISIBLE)
			wasVisibleArrowRight = true;
		if (numImagenes.getVisibility() == View.VISIBLE)
			wasVisibleNumImagenes = true;
		if (ofertasBtn.getVisibility() == View.VISIBLE)
			wasVisibleOfertas = true;
		if (eventosBtn.getVisibility() == View.VISIBLE)
			wasVisibleEventos = true;

		// Hides every slider overlay while the video plays; the visible ones are remembered above
		// for onYoutubeVideoStopped.
		arrowLeft.setVisibility(View.GONE);
		arrowRight.setVisibility(View.GONE);
		numImagenes.setVisibility(View.GONE);
		ofertasBtn.setVisibility(View.GONE);
		eventosBtn.setVisibility(View.GONE);
		
		if (lastAudioWifeInstance != null)
			releaseCurrentAudioguia();
		
	}

	@Override
	public void onYoutubeVideoStopped(String videoId) {
		// The videoId argument is not read, which is why the audio guide click can pass null.
		if (wasVisibleArrowLeft)
			arrowLeft.setVisibility(View.VISIBLE);

		if (wasVisibleArrowRight)
			arrowRight.setVisibility(View.VISIBLE);

		if (wasVisibleNumImagenes)
			numImagenes.setVisibility(View.VISIBLE);

		if (wasVisibleOfertas)
			ofertasBtn.setVisibility(View.VISIBLE);

		if (wasVisibleEventos)
			eventosBtn.setVisibility(View.VISIBLE);

	}

	@Override
	public void onThumbnailSelected(String videoId) {

		// sliderPage must be the page showing the tapped thumbnail; the adapter swaps it for a
		// player and notifyDataSetChanged redraws the pager.
		adapter.replaceThumbnailWithVideo(sliderPage, videoId);
		adapter.notifyDataSetChanged();
		
		if (lastAudioWifeInstance != null)
			releaseCurrentAudioguia();
		
	}

	@Override
	public void onFullscreenButtonPressed(boolean isFullscreen) {
		// Requesting landscape triggers onConfigurationChanged, which opens the photo viewer. 400
		// ms later the orientation is locked to portrait again. The isFullscreen argument
		// is not used.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			}
		}, 400);
	}

}
