/*
 * Shows the detail screen for one place, which the app reaches with a parent sector and either a
 * place object or a place id. onCreate only restores those inputs and tints the top bar, and the
 * screen content is built when onCurrentLocation fires. At that point the place is looked up if
 * needed, its images and videos are merged into one media list, the slider is built, and every
 * info block (address, audio guides, services, phones, email, web, Facebook, opening hours, HTML
 * text) is filled and shown only when its data is present. A background check for offers and
 * events later rebuilds the slider. YouTube and audio guide callbacks share the slider overlay
 * fields and the last* audio fields, so that only one audio guide and at most one video hold the
 * screen at a time.
 */
package com.norravio.vive.offline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.norravio.vive.ComoLlegarActivity;
import com.norravio.vive.NuevoVisorFotografiasActivity;
import com.norravio.vive.OfertasActivity;
import com.norravio.vive.R;
import com.norravio.vive.UbicacionDetalleMapaActivity;
import com.norravio.vive.ViveApplication;
import com.norravio.vive.adapter.ImagenesPageAdapter;
import com.norravio.vive.adapter.LeyendaServiciosAdapter;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorAudioguiasUbicaciones;
import com.norravio.vive.bbdd.GestorFavoritos;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.bbdd.GestorImagenes;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.bbdd.GestorTagIcons;
import com.norravio.vive.bbdd.GestorTags;
import com.norravio.vive.bbdd.GestorUbicaciones;
import com.norravio.vive.bbdd.GestorUsuario;
import com.norravio.vive.bbdd.GestorVideosUbicaciones;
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
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.CheckEventosOfertas;
import com.norravio.vive.ws.FavoritosAsync;

import java.util.ArrayList;
import java.util.HashMap;

import nl.changer.audiowife.AudioWife;

/**
 * Besides its own lifecycle, the activity receives five kinds of callback: offers and events
 * results, favourite toggles from the heart icon, favourite server results, and YouTube play and
 * thumbnail events from the slider adapter.
 */
public class NuevaUbicacionDetalleOfflineActivity extends BaseActivity
		implements CheckEventosOfertas.EventosOfertasListener, IconTextView.IconTextStatusListener,
		FavoritosAsync.FavoritoListener, YoutubePlayingListener, YoutubeThumbnailSelected {

	private final static String TAG = NuevaUbicacionDetalleOfflineActivity.class
			.getSimpleName();

	/**
	 * Either comes from the intent or saved state, or is loaded from the database in
	 * onCurrentLocation when only ubicacionId was given. Its media list is replaced on each
	 * location callback.
	 */
	private Ubicacion ubicacion;
	private Sectores sectorPadre;
	/**
	 * -1 means no id was passed, and in that case ubicacion must already have been supplied.
	 */
	private int ubicacionId;

	/**
	 * Filled in parallel by loadServicios: this list holds the icon name column and
	 * nombreServicios holds the tag column, at the same index, and both are handed to the legend
	 * dialog.
	 */
	private ArrayList<String> servicios;
	private ArrayList<String> nombreServicios;

	private ViewPager viewPager;
	private ImagenesPageAdapter adapter;

	/**
	 * These five fields point at the row of the audio guide that was opened last, so
	 * releaseCurrentAudioguia can collapse it and stop its player before another one starts or the
	 * screen pauses.
	 */
	private LinearLayout lastSpinnerLoading;
	private IconTextView lastBotonPlay;
	private IconTextView lastBotonPause;
	private View lastAudioguiaExpand;
	private AudioWife lastAudioWifeInstance;
	private IconTextView bFavorito;

	/**
	 * Created with the activity, so the delayed orientation changes posted through it run on the
	 * thread that created the activity.
	 */
	private Handler handler = new Handler();

	/**
	 * Intent extras use the key "sector" while saved state uses "sectorPadre". Both paths must
	 * yield a non-null sector, because its colour is read right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ubicacion_detalle_nueva);
		if (savedInstanceState == null) {
			sectorPadre = getIntent().getParcelableExtra("sector");
			ubicacion = getIntent().getParcelableExtra("ubicacion");
			ubicacionId = getIntent().getIntExtra("ubicacionId", -1);
		} else {
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
			ubicacion = savedInstanceState.getParcelable("ubicacion");
			ubicacionId = savedInstanceState.getInt("ubicacionId");
		}

		// Lowers the alpha byte of the sector colour by one; for example, an opaque 0xFF336699
		// becomes 0xFE336699. The same derived colour is reused for the slider, the buttons and
		// the seek bars.
		int color = sectorPadre.getColor() - 0x01000000;

		findViewById(R.id.nav_top_container).setBackgroundColor(color);
		UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///"
				+ sectorPadre.getImagenIcono(), false, null);
		// Requests a position fix; the screen content is built only once onCurrentLocation is
		// called, and the loading view stays visible until then.
		quieroCoordenadasGPS(true);
	}

	/**
	 * In portrait, the screen waits three seconds before letting the sensor rotate it, so a device
	 * held sideways does not flip straight away. In any other orientation, it is forced back to
	 * portrait.
	 */
	@Override
	protected void onResume() {
		super.onResume();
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

		// The slider is rebuilt only after the first location callback has filled the media list,
		// because loadingSlider reads ubicacion.getMedia().
		if (ubicacionLoaded) {
			loadingSlider();
		}
	}

	/**
	 * Releasing here stops audio when another screen comes on top, not only when this one is
	 * closed.
	 */
	@Override
	protected void onPause() {
		// Ponemos esto por que podria ser esta vista la "padre". Asi,
		// al abrir un sector, al hacer atrás la ubicacion se libera el sonido con esto
		if (lastAudioWifeInstance != null) {
			releaseCurrentAudioguia();
		}

		super.onPause();
	};

	/**
	 * Keeps the three inputs onCreate reads on recreation. The merged media list and the loaded
	 * flag are not saved, so they are rebuilt when the next location arrives.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("sectorPadre", sectorPadre);
		outState.putParcelable("ubicacion", ubicacion);
		outState.putInt("ubicacionId", ubicacionId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * A change to landscape opens the full-screen photo viewer with the whole media list, the tint
	 * and the current slide index. Portrait is then forced back after 500 ms, so this screen is
	 * upright when the user returns.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e(TAG, "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent intent = new Intent(this, NuevoVisorFotografiasActivity.class);
			intent.putExtra("imagenes", ubicacion.getMedia());
			intent.putExtra("sectorColor", sectorPadre.getColor() - 0x01000000);
			if (viewPager != null) {
				intent.putExtra("current_image", viewPager.getCurrentItem());
			}
			// With CLEAR_TOP, an existing viewer instance further up the task is reused rather
			// than stacked again.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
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
	 * Stays false until onCurrentLocation has built the page once; onResume checks it.
	 */
	private boolean ubicacionLoaded;

	/**
	 * Runs on every fix the base class delivers, so each call reloads media, rebuilds the slider
	 * and info blocks and restarts the offers and events check.
	 */
	@Override
	public void onCurrentLocation(Location location) {
		super.onCurrentLocation(location);

		// Database fallback for callers that passed only an id.
		if (ubicacion == null && ubicacionId != -1) {
			ubicacion = GestorUbicaciones.getInstance(this)
					.getUbicacionFromUbicacionId(this, ubicacionId);
		}
		// Lanzamos el asynctask para saber si hay ofertas o eventos
		UbicacionData ubicData = new UbicacionData();
		ubicData.sector = sectorPadre;
		// The check runs in the background and reports back through eventosOfertas, which sets the
		// flags on ubicacion and rebuilds the slider.
		ubicData.ubicacionId = ubicacion.getUbicacionID();
		new CheckEventosOfertas(this, this).execute(ubicData);

		UtilAnalytics.sendScreen((ViveApplication) getApplication(), ubicacion.getNombre());

		TextView tv = (TextView) findViewById(R.id.nav_top_title);
		tv.setText(ubicacion.getNombre());

		findViewById(R.id.nav_top_b_compartir).setVisibility(View.VISIBLE);
		findViewById(R.id.nav_top_b_compartir).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String idioma = GestorIdiomas.getInstance(NuevaUbicacionDetalleOfflineActivity.this)
						.getIdiomaActual().getShortName();
				String areaNombreNormalizado = GestorAreas
						.getInstance(NuevaUbicacionDetalleOfflineActivity.this).getAreaActual()
						.getNombreNormalizado();
				String path = sectorPadre.getPath();

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				// The share link joins a fixed site base, the current language short name, the
				// normalised area name, the sector path and the normalised place name, separated
				// by slashes. The sector path is expected to end with its own separator.
				String url = "http://www.portal-ocio.example/" + idioma + "/" + areaNombreNormalizado
						+ "/" + path + ubicacion.getNombreNormalizado();
				Log.i(TAG, "URL SHARE: " + url);
				String text = ubicacion.getNombre() + "\n" + url + "\n"
						+ getString(R.string.share_subtitle);

				shareIntent.putExtra(Intent.EXTRA_SUBJECT, ubicacion.getNombre());
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);

				Intent i = Intent.createChooser(shareIntent,
						getString(R.string.enviar_por));
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			}
		});

		ArrayList<Media> urls = GestorImagenes.getInstance(this).getUrlsImagenesUbicacion(
				ubicacion.getUbicacionID());

		// Starts the media list from the stored images; videos are then put in front of them.
		ubicacion.setMedia(urls);

		/*
		 * Cargamos los videos de Youtube. Se añaden al principio de la lista de
		 * imagenes.
		 */
		ArrayList<Media> videosUrls = GestorVideosUbicaciones.getInstance(this)
				.getUrlsVideosUbicacion(ubicacion.getUbicacionID());

		// Inserting at index 0 while walking backwards keeps the video order. For example, videos
		// [A, B] and images [X] give [B, X] and then [A, B, X].
		for (int i = videosUrls.size() - 1; i >= 0; i--) {
			ubicacion.getMedia().add(0, videosUrls.get(i));
		}

		/*
		 * Fin cargas de videos 
		 */
		
		loadingSlider();
		// Must run after the media merge, which the slider's page count depends on.
		loadUbicacion();

		// Hiding the loading view and setting the flag come last, so onResume only rebuilds the
		// slider once the media list exists.
		findViewById(R.id.cargando).setVisibility(View.GONE);
		ubicacionLoaded = true;
	}

	private View arrowLeft;
	private View arrowRight;
	private View numImagenes;
	private View ofertasBtn;
	private View eventosBtn;
	
	/**
	 * Index of the visible slide. The audio guide click and onThumbnailSelected use it to tell
	 * which adapter page is the current one.
	 */
	private int sliderPage = 0;

	/**
	 * Builds a new adapter over the current media list each time it is called, from the location
	 * callback, the offers and events result or onResume. It then updates the "n/total" counter
	 * and arrow visibility, and shows the offers and events buttons. The overlay views are cached
	 * in fields so the YouTube callbacks can hide and restore them.
	 */
	private void loadingSlider() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		arrowLeft = findViewById(R.id.b_arrow_left);
		arrowRight = findViewById(R.id.b_arrow_right);
		numImagenes = findViewById(R.id.tv_num_imagenes);
		ofertasBtn = findViewById(R.id.b_ofertas);
		eventosBtn = findViewById(R.id.b_eventos);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// The adapter receives the tinted sector colour and this activity as both YouTube
		// listeners, so play and thumbnail events come back to the methods at the end of this
		// class.
		adapter = new ImagenesPageAdapter(getSupportFragmentManager(), ubicacion.getMedia(), true,
				sectorPadre.getColor() - 0x01000000);
		adapter.setYoutubePlayingListener(this);
		adapter.setYoutubeThumbnailSelectedListener(this);
		viewPager.setAdapter(adapter);
		// Read after setAdapter, so sliderPage matches whatever page the pager shows for the new
		// adapter.
		sliderPage = viewPager.getCurrentItem();

		final TextView tvItems = (TextView) findViewById(R.id.tv_num_imagenes);
		// The counter is one-based: on the first of three slides it reads "1/3".
		tvItems.setText((viewPager.getCurrentItem() + 1) + "/" + adapter.getCount());
		if (viewPager.getCurrentItem() == 0) {
			findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
		} else {
			findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
		}
		// The right arrow is hidden on the last slide; with three items, that is index 2.
		if (viewPager.getCurrentItem() == ubicacion.getMedia().size() - 1) {
			findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
		} else {
			findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);
		}

		// Keeps the counter, sliderPage and both arrows in step whenever the user swipes or taps
		// an arrow.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tvItems.setText((position + 1) + "/" + adapter.getCount());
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

		findViewById(R.id.b_arrow_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			}
		});

		findViewById(R.id.b_arrow_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		});
		
		// Both calls are made before the checks below, because they show their buttons as a side
		// effect and their results decide whether the slider block stays visible.
		boolean ofertas = showOfertas();
		boolean eventos = showEventos();

		// With a single slide, arrows and counter are pointless, so all three are hidden.
		if (ubicacion.getMedia().size() == 1) {
			findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
			findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
			tvItems.setVisibility(View.GONE);
		}

		// The slider block is removed only when there is no media and neither offers nor events
		// are flagged; either button alone keeps it shown.
		if (ubicacion.getMedia().size() == 0 && !ofertas && !eventos) {
			findViewById(R.id.mod_slider).setVisibility(View.GONE);
		} else {
			findViewById(R.id.mod_slider).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns whether the place has offers. If so, it shows a pulsing button that opens the offers
	 * screen, passing the offers sector found by its configured id together with this place's id.
	 */
	private boolean showOfertas() {
		boolean show = false;
		if (ubicacion.hasOfertas()) {
			show = true;

			ImageButton b_ofertas = (ImageButton) findViewById(R.id.b_ofertas);
			b_ofertas.setVisibility(View.VISIBLE);

			Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_pulse);
			b_ofertas.startAnimation(anim);

			b_ofertas.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NuevaUbicacionDetalleOfflineActivity.this,
							OfertasActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The sector id constant is turned into a String because getSectorWithId takes
					// the id as text.
					intent.putExtra("sector", GestorSectores.getInstance(
							NuevaUbicacionDetalleOfflineActivity.this).getSectorWithId(
							NuevaUbicacionDetalleOfflineActivity.this,
							ConfigurationApp.SECTOR_ID_OFERTAS + ""));
					intent.putExtra("ubicacionId", ubicacion.getUbicacionID());
					startActivity(intent);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});
		}
		return show;
	}

	/**
	 * Same pattern as showOfertas, but it opens the calendar screen with the calendar sector and
	 * this place's id.
	 */
	private boolean showEventos() {
		boolean show = false;

		if (ubicacion.hasEventos()) {
			show = true;

			ImageButton b_eventos = (ImageButton) findViewById(R.id.b_eventos);
			b_eventos.setVisibility(View.VISIBLE);

			Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_pulse);
			b_eventos.startAnimation(anim);

			b_eventos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NuevaUbicacionDetalleOfflineActivity.this,
							CalendarioExtendedActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("sector", GestorSectores.getInstance(
							NuevaUbicacionDetalleOfflineActivity.this).getSectorWithId(
							NuevaUbicacionDetalleOfflineActivity.this,
							ConfigurationApp.SECTOR_ID_CALENDARIO + ""));
					intent.putExtra("ubicacionId", ubicacion.getUbicacionID());
					startActivity(intent);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});
		}
		return show;
	}

	/**
	 * Fills the title, distance, feedback link and favourite button. It then calls each block
	 * loader in turn; every loader shows its block only when the place has data for it.
	 */
	private void loadUbicacion() {
		// BOTON FAVORITO
		bFavorito = (IconTextView) findViewById(R.id.b_favorito);
		bFavorito.setTextColor(sectorPadre.getColor() - 0x01000000);

		boolean isFavorito = false;
		// Favourite status is read only for a logged-in user; otherwise the heart starts empty.
		if (GestorUsuario.isLogueado(this)) {
			isFavorito = GestorFavoritos.getInstance(this)
					.isFavorite(ubicacion.getUbicacionID());
		}

		final String ICONO_FAVORITO = this.getString(R.string.it_heart);
		final String ICONO_SIN_FAVORITO = this.getString(R.string.it_heart_o);

		// The icon view switches between the two glyph strings by itself and reports each toggle
		// to iconTextStatusChanged.
		bFavorito.setDefaultStates(ICONO_FAVORITO, ICONO_SIN_FAVORITO, isFavorito);
		bFavorito.setStatusListener(this);

		findViewById(R.id.mod_titulo).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_nombre_ubicacion)).setText(ubicacion.getNombre());

		TextView tv_distancia = (TextView) findViewById(R.id.tv_distancia);

		float distancia = ubicacion.getDistancia();
		// A distance of -1 or less means unknown and leaves the label empty.
		if (distancia > -1) {
			// Above 1000 the value is shown in kilometres as a double, so 2500 becomes 2.5.
			// Exactly 1000 and below go to the metres branch as a whole number, so 812.7 shows as
			// 812.
			if (distancia > 1000) {
				tv_distancia.setText(String.format(getString(R.string.distancia_km_2),
						(double) (distancia / 1000)));
			} else {
				tv_distancia.setText(String.format(getString(R.string.distancia_m_2),
						(int) distancia));
			}
		} else {
			tv_distancia.setText("");
		}

		// The feedback email goes to the address in the in_mail string resource. The subject is
		// the place name and the body is the same web link the share button builds.
		findViewById(R.id.mod_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);

				emailIntent.setData(Uri.parse("mailto:" + Uri.encode(getString(R.string.in_mail))));

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ubicacion.getNombre());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "http://www.portal-ocio.example/"
						+ GestorIdiomas.getInstance(NuevaUbicacionDetalleOfflineActivity.this)
								.getIdiomaActual().getShortName() + "/"
						+ GestorAreas.getInstance(NuevaUbicacionDetalleOfflineActivity.this)
								.getAreaActual().getNombreNormalizado() + "/"
						+ sectorPadre.getPath() + ubicacion.getNombreNormalizado());

				startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
			}
		});

		// Cadena (Vive / Barcelona / Muntaner)
		loadBreadcrumbs();

		/* Direccion */
		loadDireccion();

		/* Audioguías */
		loadAudioguias();

		/* Servicios */
		loadServicios();

		/* Telefono */
		loadTelefono();

		/* Telefono2 */
		loadTelefono2();

		/* Fax */
		loadFax();

		/* Email */
		loadEmail();

		/* Web */
		loadWeb();

		/* Facebook */
		loadFacebookPage();

		/* Horario */
		loadHorarios();

		/* HTML */
		loadHTML();
	}

	/**
	 * Walks up from the parent sector through getSectorIdPadre until it reaches a sector whose
	 * parent id is 0, adding each name in front. For example, with root R, child C and place
	 * sector S, the loop adds " / S" and then " / C", and the label reads "R / C / S".
	 */
	private void loadBreadcrumbs() {
		Sectores tmpSector = sectorPadre;
		String breadcrumbs = "";
		// Each step loads the parent from the database, so this loop ends only if the parent chain
		// reaches id 0.
		while (tmpSector.getSectorIdPadre() != 0) {
            breadcrumbs = " / " + tmpSector.getNombreSector() + breadcrumbs;
            tmpSector = GestorSectores.getInstance(NuevaUbicacionDetalleOfflineActivity.this)
				.getSectorWithId(NuevaUbicacionDetalleOfflineActivity.this,
							tmpSector.getSectorIdPadre() + "");
		}
		
		((TextView) findViewById(R.id.tv_breadcrumbs)).setText(tmpSector.getNombreSector()
				+ breadcrumbs);
	}
	
	
	/**
	 * The address line is built as "address, postcode - town", with each suffix added only when
	 * that field is non-empty.
	 */
	private boolean loadDireccion() {
		boolean cargado = false;
		if (ubicacion.getDireccion() != null && ubicacion.getDireccion().length() > 0) {
			cargado = true;

			findViewById(R.id.linea_direccion).setVisibility(View.VISIBLE);

			String direccion = ubicacion.getDireccion();

			if (ubicacion.getCodPostal() != null && ubicacion.getCodPostal().length() > 0) {
				direccion += ", " + ubicacion.getCodPostal();
			}

			if (ubicacion.getPoblacionNombre().length() > 0) {
				direccion += " - " + ubicacion.getPoblacionNombre();
			}

			((TextView) findViewById(R.id.tv_direccion)).setText(direccion);
		}

		// A shown address also enables two rows: one opens the map screen and the other opens the
		// directions screen, both receiving the sector and the place.
		if (cargado) {
			findViewById(R.id.mod_direccion).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_direccion).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NuevaUbicacionDetalleOfflineActivity.this,
							UbicacionDetalleMapaActivity.class);
					intent.putExtra("sector", sectorPadre);
					intent.putExtra("ubicacion", ubicacion);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});

			findViewById(R.id.mod_como_llegar).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_como_llegar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NuevaUbicacionDetalleOfflineActivity.this,
							ComoLlegarActivity.class);
					intent.putExtra("sector", sectorPadre);
					intent.putExtra("ubicacion", ubicacion);
					startActivity(intent);
				}
			});
		}

		return cargado;
	}

	/**
	 * Inflates one row per stored audio guide. Tapping a collapsed row, when a connection is
	 * available, releases any other guide, expands this row and starts streaming its URL through a
	 * new AudioWife player. Tapping an already expanded row does nothing.
	 */
	private boolean loadAudioguias() {
		boolean cargado = false;
		ArrayList<Media> audioguias = GestorAudioguiasUbicaciones.getInstance(this)
				.getAudioguiasUbicacion(ubicacion.getUbicacionID());

		LinearLayout ll_audioguias = (LinearLayout) findViewById(R.id.ll_audioguias);

		if (audioguias != null && audioguias.size() > 0) {
			cargado = true;
			findViewById(R.id.linea_audioguias).setVisibility(View.VISIBLE);

			LayoutInflater li = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			for (int i = 0; i < audioguias.size(); i++) {
				final Media media = audioguias.get(i);

				View layout_audioguia = li.inflate(
						R.layout.adapter_ubicacion_audioguias_item, null);

				TextView titulo_audioguia = (TextView) layout_audioguia
						.findViewById(R.id.titulo_audioguia);
				final IconTextView b_play = (IconTextView) layout_audioguia.findViewById(R.id.b_play);
				final IconTextView b_pause = (IconTextView) layout_audioguia.findViewById(R.id.b_pause);
				final SeekBar seekBar = (SeekBar) layout_audioguia.findViewById(R.id.seekBarAudioguia);
				final TextView runtime = (TextView) layout_audioguia
						.findViewById(R.id.runtime_audioguia);
				final TextView totalTime = (TextView) layout_audioguia
						.findViewById(R.id.totaltime_audioguia);
				LinearLayout audioguia_layout = (LinearLayout) layout_audioguia
						.findViewById(R.id.audioguia_layout);
				// le ponemos un id para identificarlo a posteriori cuando se reproduzca un audio;
				audioguia_layout.setId(200 + i);
				final LinearLayout audioguiaExpand = (LinearLayout) layout_audioguia
						.findViewById(R.id.seek_bar_container);
				final LinearLayout spinnerCargando = (LinearLayout) layout_audioguia
						.findViewById(R.id.spinner_loading_layout);

				// Tints the seek bar's progress layer and its thumb with the sector colour; this
				// expects the progress drawable to be a layer list that has a clip layer under the
				// progressshape id.
				LayerDrawable layer = (LayerDrawable) seekBar.getProgressDrawable();
				ClipDrawable shape = (ClipDrawable) layer
						.findDrawableByLayerId(R.id.progressshape);
				shape.setColorFilter(sectorPadre.getColor() - 0x01000000, PorterDuff.Mode.SRC_IN);
				seekBar.getThumb().setColorFilter(sectorPadre.getColor() - 0x01000000, PorterDuff.Mode.SRC_IN);

				// The author is appended in brackets only when present, for example "Title
				// (Author)".
				if (media.getAuthor() != null && media.getAuthor().length() > 0) {
					titulo_audioguia.setText(media.getTitle() + " (" + media.getAuthor()
							+ ")");
				} else {
					titulo_audioguia.setText(media.getTitle());
				}
				
				b_play.setTextColor(sectorPadre.getColor() - 0x01000000);
				b_pause.setTextColor(sectorPadre.getColor() - 0x01000000);

				// Without a connection, only a message is shown; no player is created.
				audioguia_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UtilConexion.checkConexion(NuevaUbicacionDetalleOfflineActivity.this)) {
							// If the current slide is a video fragment, its overlay state is
							// restored first, because onYoutubeVideoStarted hid the arrows and
							// buttons.
							Object pageFragment = adapter.getItem(sliderPage);
							if (pageFragment instanceof VideoFragment) {
								onYoutubeVideoStopped(null);
							}
							// Solo crear el audiowife y reproducir audioguias si tiene conexion a
							// internet.
							if (audioguiaExpand.getVisibility() == View.GONE) {
								// primero liberamos si hay otro audio en marcha
								releaseCurrentAudioguia();

								// DISPLAY LAYOUT/
								lastBotonPlay = b_play;
								// Records the row being opened, so the next
								// releaseCurrentAudioguia call collapses this one.
								lastBotonPause = b_pause;

								// Reseteamos los numeros para que quede bonito
								runtime.setText("00:00");
								totalTime.setText("00:00");
								seekBar.setProgress(0);
								// The expanded seek bar area doubles as the "is playing" marker
								// checked at the top of this handler.
								audioguiaExpand.setVisibility(View.VISIBLE);
								lastAudioguiaExpand = audioguiaExpand;
								spinnerCargando.setVisibility(View.VISIBLE);
								lastSpinnerLoading = spinnerCargando;
								// FIN DISPLAY LAYOUT

								Uri audioUri = Uri.parse(media.getUrl());

								// Creamos el objeto
								lastAudioWifeInstance = AudioWife.getInstance().init(
										NuevaUbicacionDetalleOfflineActivity.this, audioUri);

								// Binds this row's buttons, time labels and seek bar to the
								// player, which then drives them during playback.
								lastAudioWifeInstance.setPlayView(b_play)
										.setPauseView(b_pause).setTotalTimeView(totalTime)
										.setRuntimeView(runtime).setSeekBar(seekBar);

								// Ocultamos el spinner de loading y reproducimos
								spinnerCargando.setVisibility(View.GONE);
								// The spinner is hidden just before play, so it is visible only
								// while the player is being set up.
								lastAudioWifeInstance.play();
							}
						} else {
							Util.mostrarMensaje(NuevaUbicacionDetalleOfflineActivity.this,
									getString(R.string.necesitas_conexion_datos));
						}
					}
				});

				ll_audioguias.addView(layout_audioguia);
			}
		}

		if (cargado) {
			findViewById(R.id.mod_audioguias).setVisibility(View.VISIBLE);
		}

		return cargado;
	}

	/**
	 * Undoes what an audio guide click set up: it collapses the expanded area, shows play and
	 * hides pause, clears the listeners the player had set on those buttons, hides the spinner and
	 * releases the player.
	 */
	private void releaseCurrentAudioguia() {
		// Liberamos los componentes visuales
		if (lastAudioguiaExpand != null) {
			lastAudioguiaExpand.setVisibility(View.GONE);
		}

		if (lastBotonPlay != null && lastBotonPause != null) {
			lastBotonPlay.setVisibility(View.VISIBLE);
			// Listeners are cleared so the collapsed row's buttons stop driving a player that has
			// been released.
			lastBotonPlay.setOnClickListener(null);

			lastBotonPause.setVisibility(View.GONE);
			lastBotonPause.setOnClickListener(null);
		}

		if (lastSpinnerLoading != null) {
			lastSpinnerLoading.setVisibility(View.GONE);
		}

		// lastAudioWifeInstance is not cleared here, so later calls through the null checks in
		// onPause and the YouTube callbacks reach release again.
		if (lastAudioWifeInstance != null) {
			lastAudioWifeInstance.release();
		}
	}

	/**
	 * Reads the services of the place through a cursor and adds one icon view per row. It fills
	 * the two parallel lists used by the legend, and closes the cursor whether or not it had rows.
	 */
	private boolean loadServicios() {
		servicios = new ArrayList<String>();
		nombreServicios = new ArrayList<String>();
		boolean cargado = false;
		LinearLayout ll_servicios = (LinearLayout) findViewById(R.id.ll_servicios);

		Cursor servsCursor = GestorTags.getInstance(this).getServiciosFromUbicacionId(
				ubicacion.getUbicacionID());
		if (servsCursor != null && servsCursor.getCount() > 0) {
			LayoutInflater li = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			String rutaExternal = SD.getRUTA(this);

			while (servsCursor.moveToNext()) {
				String nombre = servsCursor.getString(servsCursor
						.getColumnIndex(GestorTagIcons.TTagIcons.NAME));
				String tag = servsCursor.getString(servsCursor.getColumnIndex(GestorTags.TTags.TAG));

				// Both lists grow in step, so index i refers to the same service in each.
				servicios.add(nombre);
				nombreServicios.add(tag);

				View serv_layout = li.inflate(
						R.layout.adapter_ubicacion_servicios_item, null);

				ImageView serv_image = (ImageView) serv_layout
						.findViewById(R.id.imagenSector);
				UtilImagen.loadImagen(this, serv_image, "file:///"+rutaExternal
						+ GestorAreas.getInstance(this).getAreaActual().getNombreNormalizado()
						+ "/" + nombre, false, null);
				ll_servicios.addView(serv_layout);
			}

			cargado = true;
		}
		// Closed outside the row check, so an empty cursor is closed too.
		if (servsCursor != null) {
			servsCursor.close();
		}

		if (cargado) {
			findViewById(R.id.mod_servicios).setVisibility(View.VISIBLE);
			LinearLayout b_mas_servicios = (LinearLayout) findViewById(R.id.b_mas_servicios);
			b_mas_servicios.setVisibility(View.VISIBLE);
			b_mas_servicios.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The legend dialog lists the services through its own adapter. Dividers and
					// overscroll glow are turned off on the dialog's list, which must be done
					// after create and before show.
					LeyendaServiciosAdapter adapter = new LeyendaServiciosAdapter(
							NuevaUbicacionDetalleOfflineActivity.this, servicios, nombreServicios);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							NuevaUbicacionDetalleOfflineActivity.this);
					builder.setTitle(NuevaUbicacionDetalleOfflineActivity.this.getResources()
							.getString(R.string.leyenda));
					builder.setAdapter(adapter, null);
					builder.setPositiveButton(
							NuevaUbicacionDetalleOfflineActivity.this.getResources().getString(
									android.R.string.ok), null);

					AlertDialog dialog = builder.create();
					// Quitamos los divisores y el efecto de overscroll del listView
					ListView listView = dialog.getListView();
					listView.setDividerHeight(0);
					listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
					dialog.show();
				}
			});
		}

		return cargado;
	}

	/**
	 * Shows the phone row when a number exists. Dialing needs telephony, so on devices without it
	 * the row stays visible, is disabled, and its separator line is hidden.
	 */
	private boolean loadTelefono() {
		boolean cargado = false;
		if (ubicacion.getTelefono() != null && ubicacion.getTelefono().length() > 0) {
			cargado = true;
			((TextView) findViewById(R.id.tv_telefono)).setText(ubicacion.getTelefono());
		}

		if (cargado) {
			findViewById(R.id.mod_telefono).setVisibility(View.VISIBLE);

			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			if (Util.isTelephonyEnabled(this)) {
				findViewById(R.id.mod_telefono).setOnClickListener(new View.OnClickListener() {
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

		return cargado;
	}

	/**
	 * Same rules as loadTelefono, applied to the mobile number and its own row.
	 */
	private boolean loadTelefono2() {
		boolean cargado = false;
		if (ubicacion.getMovil() != null && ubicacion.getMovil().length() > 0) {
			cargado = true;
			((TextView) findViewById(R.id.tv_telefono_2)).setText(ubicacion.getMovil());
		}
		if (cargado) {
			findViewById(R.id.mod_telefono_2).setVisibility(View.VISIBLE);

			if (Util.isTelephonyEnabled(this)) {
				findViewById(R.id.mod_telefono_2).setOnClickListener(new View.OnClickListener() {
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

		return cargado;
	}

	/**
	 * Same rules as loadTelefono; the fax number is also opened in the dialer.
	 */
	private boolean loadFax() {
		boolean cargado = false;
		if (ubicacion.getFax() != null && ubicacion.getFax().length() > 0) {
			cargado = true;
			((TextView) findViewById(R.id.tv_fax)).setText(ubicacion.getFax());
		}

		if (cargado) {
			findViewById(R.id.mod_fax).setVisibility(View.VISIBLE);
			if (Util.isTelephonyEnabled(this)) {
				findViewById(R.id.mod_fax).setOnClickListener(new View.OnClickListener() {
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

		return cargado;
	}

	/**
	 * The address is URI-encoded before being put into the mailto link, and the chooser lets the
	 * user pick a mail app.
	 */
	private boolean loadEmail() {
		boolean cargado = false;
		if (ubicacion.getEmail() != null && ubicacion.getEmail().length() > 0) {
			cargado = true;
			((TextView) findViewById(R.id.tv_email)).setText(ubicacion.getEmail());
		}

		if (cargado) {
			findViewById(R.id.mod_email).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_email).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse("mailto:"
							+ Uri.encode(ubicacion.getEmail())));
					startActivity(Intent.createChooser(emailIntent,
							getString(R.string.send_email)));
				}
			});
		}

		return cargado;
	}

	private boolean loadWeb() {
		boolean cargado = false;
		if (ubicacion.getWeb() != null && ubicacion.getWeb().length() > 0) {
			cargado = true;
			((TextView) findViewById(R.id.tv_web)).setText(ubicacion.getWeb());
		}

		if (cargado) {
			findViewById(R.id.mod_web).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_web).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ubicacion.getWeb();
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					Intent toWeb = new Intent(Intent.ACTION_VIEW);
					toWeb.setData(Uri.parse(url));
					startActivity(toWeb);
				}
			});
		}

		return cargado;
	}

	/**
	 * The row label is the fixed text "Facebook"; the stored page value is used only as the link,
	 * with the same scheme rule as loadWeb.
	 */
	private boolean loadFacebookPage() {
		boolean cargado = false;
		if (ubicacion.getFacebookPage() != null && ubicacion.getFacebookPage().length() > 0) {
			cargado = true;
			((TextView) findViewById(R.id.tv_fb)).setText("Facebook");
		}

		if (cargado) {
			findViewById(R.id.mod_fb).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_fb).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = ubicacion.getFacebookPage();
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					Intent fb = new Intent(Intent.ACTION_VIEW);
					fb.setData(Uri.parse(url));
					startActivity(fb);
				}
			});
		}

		return cargado;
	}

	/**
	 * Joins the structured hours, each followed by "; ", and then appends the free-text hours. For
	 * example, ["9-14", "16-20"] plus "Sunday closed" gives "9-14; 16-20; Sunday closed". The row
	 * is shown if either source has data, and it is disabled because it has no action.
	 */
	private boolean loadHorarios() {
		boolean cargado = false;
		String horarios = "";

		if (ubicacion.getHorarios() != null && ubicacion.getHorarios().size() > 0) {

			for (String s : ubicacion.getHorarios()) {
				horarios += s + "; ";
			}

			cargado = true;
		}		
		


		// Free-text hours alone are enough to show the block, even when the structured list is
		// empty.
		if (ubicacion.getHorarioLibre() != null && ubicacion.getHorarioLibre().length() > 0) {
			horarios += ubicacion.getHorarioLibre();
			cargado = true;
		}

		((TextView) findViewById(R.id.tv_horarios)).setText(horarios);

		if (cargado) {
			findViewById(R.id.mod_horarios).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_horarios).setEnabled(false);
			findViewById(R.id.linea_horarios).setVisibility(View.GONE);
		}
		return cargado;
	}

	/**
	 * Wraps the stored information HTML in a page that loads a font from the app assets and sets
	 * justified text in the theme's normal text colour, then loads it into the WebView.
	 */
	private boolean loadHTML() {
		boolean cargado = false;
		if (ubicacion.getInformacion() != null && !ubicacion.getInformacion().equals("")) {
			cargado = true;
			WebView wv_html = (WebView) findViewById(R.id.wv_html);

			// Color del texto:
			int colorDecimal = getResources().getColor(R.color.text_normal_color);
			// Masking drops the alpha byte before the hex conversion, so an opaque 0xFF333333
			// becomes "#333333".
			String colorHexa = "#" + Integer.toHexString(colorDecimal & 0x00ffffff);

			// for adding the HTML content dynamically
			String html = "" + " <html>" + "  <head>"
					+ " <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
					+ " <style type=\"text/css\">" + "@font-face {"
					+ "\tfont-family: MyFont;" + "\tsrc: url('file:///android_asset/ARIAL.TTF');}"
					+ "body {" + "font-family: MyFont;" // here apply font name
					+ "font-size: medium;" + "text-align: justify;" + "color: " + colorHexa + ";"
					+ "}" + "</style>" + "</head>" + "  <body> " + ubicacion.getInformacion()
					+ "  </body>" + "   </html> ";

			// A null base URL loads the page as data; the font is still found through its absolute
			// asset URL.
			wv_html.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}

		if (cargado) {
			findViewById(R.id.mod_html).setVisibility(View.VISIBLE);
		}
		return cargado;
	}

	/** Metodos generales */
	public void atras(View view) {
		// Takes a View so it can serve as a click handler for a back control, and then follows the
		// normal back path with its exit animation.
		onBackPressed();
	}

	/**
	 * The override adds a slide-out-right exit animation, and it must be called right after the
	 * back handling so it applies to this screen's close.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}

	/**
	 * Receives the background result; the keys used are "ofertas" and "agenda". The slider is
	 * rebuilt so the offer and event buttons appear.
	 */
	@Override
	public void eventosOfertas(HashMap<String, Boolean> box) {
		ubicacion.setOfertas(box.get("ofertas"));
		ubicacion.setEventos(box.get("agenda"));

		loadingSlider();
	}

	/**
	 * When logged in, sends the change to the server in the background, passing "0" if the flag is
	 * true and "1" otherwise, followed by the place id, the current area id and the session
	 * cookie. When logged out, the icon is set back without notifying again and a login message is
	 * shown.
	 */
	@Override
	public void iconTextStatusChanged(boolean isFavorito) {
		if (GestorUsuario.isLogueado(NuevaUbicacionDetalleOfflineActivity.this)) {
			// Llamada asincrona
			FavoritosAsync favoritosAsync = new FavoritosAsync(
					NuevaUbicacionDetalleOfflineActivity.this, this);

			favoritosAsync.execute(isFavorito ? "0" : "1", ubicacion.getUbicacionID() + "", GestorAreas
					.getInstance(NuevaUbicacionDetalleOfflineActivity.this).getAreaActual()
					.getId()
					+ "", GestorUsuario.getCookie(this));
		} else {
			// Lo dejamos como estaba
			bFavorito.setStatus(!isFavorito, false);

			// Lo informamos
			Util.mostrarMensaje(this, getString(R.string.u_necesitas_login));
		}
	}

	/**
	 * On a failed server call, the heart is flipped back to its previous state without firing the
	 * status listener again.
	 */
	@Override
	public void resultFavortio(boolean result) {
		// si hay algo mal volvemos atras, si no nada
		if (!result) {
			bFavorito.setStatus(!bFavorito.getStatus(), false);
		}
	}
	
	/**
	 * Snapshot of which slider overlay views were visible when a video started, so that
	 * onYoutubeVideoStopped restores only those.
	 */
	private boolean wasVisibleEventos = false; //Por defecto
	private boolean wasVisibleOfertas;
	private boolean wasVisibleNumImagenes;
	private boolean wasVisibleArrowRight;
	private boolean wasVisibleArrowLeft;

	/**
	 * All flags are reset before the snapshot is taken, so a value left from an earlier video
	 * cannot bring back a view that is hidden now.
	 */
	@Override
	public void onYoutubeVideoStarted() {
		wasVisibleEventos = false;
		wasVisibleOfertas = false;
		wasVisibleNumImagenes = false;
		wasVisibleArrowRight = false;
		wasVisibleArrowLeft = false;
		
		if (arrowLeft.getVisibility() == View.VISIBLE) {
			wasVisibleArrowLeft = true;
		}
		
		if (arrowRight.getVisibility() == View.VISIBLE) {
			wasVisibleArrowRight = true;
		}
		
		if (numImagenes.getVisibility() == View.VISIBLE) {
			wasVisibleNumImagenes = true;
		}
		
		if (ofertasBtn.getVisibility() == View.VISIBLE) {
			wasVisibleOfertas = true;
		}
		
		if (eventosBtn.getVisibility() == View.VISIBLE) {
			wasVisibleEventos = true;
		}
		
		// Every overlay view is hidden while a video plays; this needs loadingSlider to have run,
		// because these fields are set there.
		arrowLeft.setVisibility(View.GONE);
		arrowRight.setVisibility(View.GONE);
		numImagenes.setVisibility(View.GONE);
		ofertasBtn.setVisibility(View.GONE);
		eventosBtn.setVisibility(View.GONE);
		

		
		// Liberamos audio si hay alguno en juego
		if (lastAudioWifeInstance != null) {
			// Stops any audio guide so it does not play over the video.
			releaseCurrentAudioguia();
		}
	}

	/**
	 * Only restores visibility; views that were hidden at start stay hidden. The video id is not
	 * used, which is why the audio guide click can pass null.
	 */
	@Override
	public void onYoutubeVideoStopped(String videoId) {
		if (wasVisibleArrowLeft) {
			arrowLeft.setVisibility(View.VISIBLE);
		}
		
		if (wasVisibleArrowRight) {
			arrowRight.setVisibility(View.VISIBLE);
		}
		
		if (wasVisibleNumImagenes) {
			numImagenes.setVisibility(View.VISIBLE);
		}
		
		if (wasVisibleOfertas) {
			ofertasBtn.setVisibility(View.VISIBLE);
		}
		
		if (wasVisibleEventos) {
			eventosBtn.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onThumbnailSelected(String videoId) {
		// Swaps the thumbnail on the visible page for the video with this id, and
		// notifyDataSetChanged makes the pager refresh that page.
		adapter.replaceThumbnailWithVideo(sliderPage, videoId);
		adapter.notifyDataSetChanged();
		// Liberamos audio si hay alguno en juego
		if (lastAudioWifeInstance != null) {
			releaseCurrentAudioguia();
		}
	}

	/**
	 * Forces landscape briefly and then returns to portrait after 400 ms. The landscape switch is
	 * what the orientation logic in onConfigurationChanged reacts to when it opens the full-screen
	 * viewer.
	 */
	@Override
	public void onFullscreenButtonPressed(boolean isFullscreen) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				
			}
		}, 400);
	}
}
