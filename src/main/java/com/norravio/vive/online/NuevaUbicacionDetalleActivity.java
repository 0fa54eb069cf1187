/*
 * Shows the detail screen for one place inside a sector. onCreate reads the sector, the place and
 * its id, tints the top bar and asks for a GPS fix. onCurrentLocation then starts
 * DescargaDetalleUbicacionAsync, and its ubicacion callback stores the downloaded place, builds
 * the media slider and fills each optional info block. Each load* method shows its block only when
 * the place has data for it, and wires clicks to other screens or system intents. Audio guides
 * share one player tracked by the last* fields, while the YouTube callbacks hide and restore the
 * slider controls through the wasVisible* flags.
 */
package com.norravio.vive.online;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.bbdd.GestorFavoritos;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.bbdd.GestorUsuario;
import com.norravio.vive.custom.IconTextView;
import com.norravio.vive.custom.IconTextView.IconTextStatusListener;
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
import com.norravio.vive.ws.DescargaDetalleUbicacionAsync;
import com.norravio.vive.ws.DescargaDetalleUbicacionAsync.DetalleUbicacionDescargadaListener;
import com.norravio.vive.ws.FavoritosAsync;
import com.norravio.vive.ws.FavoritosAsync.FavoritoListener;

import java.util.ArrayList;

import nl.changer.audiowife.AudioWife;

/**
 * Implements the download, favorite-toggle, favorite-result and two YouTube listener interfaces,
 * so every asynchronous callback this screen starts comes back to the activity itself.
 */
public class NuevaUbicacionDetalleActivity extends BaseActivity implements DetalleUbicacionDescargadaListener, IconTextStatusListener, FavoritoListener, YoutubePlayingListener, YoutubeThumbnailSelected {

	private static final String TAG = NuevaUbicacionDetalleActivity.class.getSimpleName();

	/**
	 * Parent sector of the place. Its color tints the bar, buttons and seek bars, its path is part
	 * of the share and feedback links, and loadBreadcrumbs walks up from it.
	 */
	private Sectores sectorPadre;

	/**
	 * Starts as the place passed in the intent and is replaced by the downloaded place in
	 * ubicacion(), whose media list then also holds the videos.
	 */
	private Ubicacion ubicacion;

	/**
	 * Set only after a non-null download result has built the slider, so onResume rebuilds the
	 * slider only from that point on.
	 */
	private boolean ubicacionLoaded;

	private IconTextView bFavorito;

	private ViewPager viewPager;

	private ImagenesPageAdapter adapter;

	/**
	 * Player of the audio guide that is currently expanded. Together with the three views below,
	 * it lets releaseCurrentAudioguia collapse and stop that single row.
	 */
	private AudioWife lastAudioWifeInstance;

	private IconTextView lastBotonPlay;

	private IconTextView lastBotonPause;

	private LinearLayout lastSpinnerLoading;

	private View lastAudioguiaExpand;

	/**
	 * Runs the delayed orientation requests on the main thread.
	 */
	private Handler handler = new Handler();

	private boolean disableConfigurationChange;

	/**
	 * Holds -1 when the launching intent has no "ubicacionId" extra. It is sent to the download
	 * together with the place.
	 */
	private int ubicacionId;

	/**
	 * Slider controls that are hidden while a YouTube video plays and restored when it stops.
	 */
	private View arrowLeft;

	private View arrowRight;

	private View numImagenes;

	private View ofertasBtn;

	private View eventosBtn;

	/**
	 * Snapshot of which slider controls were visible when a video started. onYoutubeVideoStopped
	 * restores only those.
	 */
	private boolean wasVisibleArrowLeft;

	private boolean wasVisibleArrowRight;

	private boolean wasVisibleNumImagenes;

	private boolean wasVisibleOfertas;

	private boolean wasVisibleEventos = false;

	/**
	 * Index of the slider page on screen. It is set when the slider is built and on every page
	 * change, and it is read by the audio-guide click and by thumbnail replacement.
	 */
	private int sliderPage=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ubicacion_detalle_nueva);

		// On first launch the values come from intent extras. On recreation they come from the
		// keys written in onSaveInstanceState, which stores the sector under "sectorPadre" rather
		// than "sector".
		if (savedInstanceState == null) {
			sectorPadre = getIntent().getParcelableExtra("sector");
			ubicacion = getIntent().getParcelableExtra("ubicacion");
			ubicacionId = getIntent().getIntExtra("ubicacionId", -1);
		} else {
			sectorPadre = savedInstanceState.getParcelable("sectorPadre");
			ubicacion = savedInstanceState.getParcelable("ubicacion");
			ubicacionId = savedInstanceState.getInt("ubicacionId");
		}

		View tabActual = findViewById(R.id.nav_top_container);
		// The tint used throughout the screen is the sector color minus 0x1000000, which lowers
		// the top (alpha) byte of the ARGB int by one: 0xFF336699 becomes 0xFE336699.
		tabActual.setBackgroundColor(sectorPadre.getColor() - 0x1000000);
		ImageView sectorIcono = (ImageView) findViewById(R.id.nav_top_image);
		UtilImagen.loadImagen(this, sectorIcono, "file:///" + sectorPadre.getImagenIcono(), false, null);

		// The detail download is only started from onCurrentLocation, so nothing below the top bar
		// is filled until a location is delivered.
		quieroCoordenadasGPS(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In portrait, the sensor is allowed to pick the orientation after 3 seconds. In
		// landscape, portrait is forced at once. A later turn to landscape reaches
		// onConfigurationChanged.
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

		// Builds a fresh adapter over the current media list each time the screen resumes after
		// the place has loaded.
		if (ubicacionLoaded)
			loadingSlider();
	}

	@Override
	protected void onPause() {
		// Releasing here stops any audio guide when the screen goes to the background.
		if (lastAudioWifeInstance != null) {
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
		// Turning to landscape opens the photo viewer at the current slide, then forces portrait
		// again after 500 ms. disableConfigurationChange suppresses this while the nearby-places
		// list is open; only a result with REQUEST_CODE_CERCA_DE_AQUI and result code 1 clears it
		// again.
		if (!disableConfigurationChange && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			// The viewer receives the full media list, including the prepended videos. The current
			// slide is added only once the pager exists, which is after the download has built it.
			Intent intent = new Intent(this, NuevoVisorFotografiasActivity.class);
			intent.putExtra("imagenes", ubicacion.getMedia());
			intent.putExtra("sectorColor", sectorPadre.getColor() - 0x1000000);
			if (viewPager != null) {
				intent.putExtra("current_image", viewPager.getCurrentItem());
			}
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

	@Override
	public void onCurrentLocation(Location location) {
		super.onCurrentLocation(location);
		// Bundles the sector, the fix, the place known so far and its id. The task reports back
		// through ubicacion() on this activity.
		UbicacionData ubicacionData = new UbicacionData();
		ubicacionData.sector = sectorPadre;
		ubicacionData.location = location;
		ubicacionData.ubicacion = ubicacion;
		ubicacionData.ubicacionId = ubicacionId;
		new DescargaDetalleUbicacionAsync(this, this).execute(ubicacionData);
	}

	@Override
	public void ubicacion(Ubicacion ubicacion) {
		
		// A null result skips all building, but the loading view below is still hidden.
		if(ubicacion!=null){
			
			ViveApplication application = (ViveApplication) getApplication();
			UtilAnalytics.sendScreen(application, ubicacion.getNombre());
			
			this.ubicacion = ubicacion;
	
			TextView tituloPestana = (TextView) findViewById(R.id.nav_top_title);
			tituloPestana.setText(this.ubicacion.getNombre());
	
			findViewById(R.id.nav_top_b_compartir).setVisibility(View.VISIBLE);
			// The share text is the place name, a link built from the current language code, the
			// normalized area name, the sector path and the normalized place name, and a subtitle.
			// The sector path is joined directly to the place name with no separator added.
			findViewById(R.id.nav_top_b_compartir).setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					// Compartimos la ubicacion por medio de intent
					String idiomaCode = GestorIdiomas.getInstance(NuevaUbicacionDetalleActivity.this).getIdiomaActual().getShortName();
					String areaNombre = GestorAreas.getInstance(NuevaUbicacionDetalleActivity.this).getAreaActual().getNombreNormalizado();
					String sectorPath = NuevaUbicacionDetalleActivity.this.sectorPadre.getPath();
	
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					String url = "http://www.guia.example/" + idiomaCode + "/" + areaNombre + "/" + sectorPath + NuevaUbicacionDetalleActivity.this.ubicacion.getNombreNormalizado();
					Log.i(TAG, "URL SHARE: " + url);
					String message = NuevaUbicacionDetalleActivity.this.ubicacion.getNombre() + "\n" + url + "\n" + NuevaUbicacionDetalleActivity.this.getString(R.string.share_subtitle);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, NuevaUbicacionDetalleActivity.this.ubicacion.getNombre());
					sendIntent.putExtra(Intent.EXTRA_TEXT, message);
					sendIntent = Intent.createChooser(sendIntent, getString(R.string.enviar_por));
					sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(sendIntent);
				}
			});
	
			ArrayList<Media> mediaVideos = this.ubicacion.getMediaVideos();
	
			// Videos are inserted at index 0 walking backwards, so they keep their own order ahead
			// of the other media. With videos [V1, V2] and media [I1], V2 is inserted first and
			// then V1, giving [V1, V2, I1]. This mutates the list returned by getMedia().
			for (int i = mediaVideos.size() - 1; i >= 0; i--) {
				this.ubicacion.getMedia().add(0, mediaVideos.get(i));
			}
	
			// The slider is built before the info blocks. ubicacionLoaded is set last, so onResume
			// rebuilds the slider only after this first build.
			loadingSlider();
			loadUbicacion();
			ubicacionLoaded = true;
		}

		View view = findViewById(R.id.cargando);
		view.setVisibility(View.GONE);
	}

	private void loadingSlider() {
		// Views are looked up again on each call because this method also runs from onResume.
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		arrowLeft = findViewById(R.id.b_arrow_left);
		arrowRight = findViewById(R.id.b_arrow_right);
		numImagenes = findViewById(R.id.tv_num_imagenes);
		ofertasBtn = findViewById(R.id.b_ofertas);
		eventosBtn = findViewById(R.id.b_eventos);

		// The adapter works directly on the place's media list and reports video start, stop and
		// thumbnail taps back to this activity.
		adapter = new ImagenesPageAdapter(getSupportFragmentManager(), ubicacion.getMedia(), true, sectorPadre.getColor() - 0x1000000);
		adapter.setYoutubePlayingListener(this);
		adapter.setYoutubeThumbnailSelectedListener(this);
		viewPager.setAdapter(adapter);
		sliderPage = viewPager.getCurrentItem();

		final TextView tvItems = (TextView) findViewById(R.id.tv_num_imagenes);
		// The counter is 1-based: on the first of five pages it reads "1/5".
		tvItems.setText((viewPager.getCurrentItem() + 1) + "/" + adapter.getCount());

		// The left arrow is hidden on the first page and the right arrow on the last, so the
		// arrows never offer a step past either end.
		if (viewPager.getCurrentItem() == 0) {
			findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
		} else {
			findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
		}

		if (viewPager.getCurrentItem() == ubicacion.getMedia().size() - 1) {
			findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
		} else {
			findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);
		}

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {

				// Keeps the counter, sliderPage and both arrows in step with the page the user
				// lands on, whether reached by swiping or by the arrows.
				tvItems.setText((pos + 1) + "/" + adapter.getCount());

				sliderPage = pos;
				
				if (pos == 0) {
					findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
				} else {
					findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
				}

				if (pos == ubicacion.getMedia().size() - 1) {
					findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
				} else {
					findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);
				}
			}
		});

		findViewById(R.id.b_arrow_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves one page back with smooth scrolling. The listener above then updates the
				// counter and the arrows.
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			}
		});

		findViewById(R.id.b_arrow_right).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
		});

		// Both calls are made for their side effect of showing and wiring the buttons. Their
		// results only decide whether the whole slider is hidden.
		boolean showOfertas = showOfertas();
		boolean showEventos = showEventos();

		// With a single item there is nothing to page through, so both arrows and the counter are
		// hidden.
		if (ubicacion.getMedia().size() == 1) {
			findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
			findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
			tvItems.setVisibility(View.GONE);
		}

		// The slider is removed only when there is no media and neither the offers button nor the
		// events button is shown.
		if (ubicacion.getMedia().size() == 0 && (!showOfertas && !showEventos)) {
			findViewById(R.id.mod_slider).setVisibility(View.GONE);
		}
	}

	/**
	 * Retorna si la ubicacion tiene ofertas asociadas y las muestra en el slider
	 * 
	 * @return Si se muestra el icono de ofertas o no
	 */
	private boolean showOfertas() {
		boolean show = false;
		if (ubicacion.hasOfertas()) {
			// The button pulses to draw attention. A click opens the offers list for the sector
			// fetched by a fixed id, filtered by this place's id.
			ImageButton bOfertas = (ImageButton) findViewById(R.id.b_ofertas);
			bOfertas.setVisibility(View.VISIBLE);
			bOfertas.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pulse));
			bOfertas.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NuevaUbicacionDetalleActivity.this, OfertasActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("sector", GestorSectores.getInstance(NuevaUbicacionDetalleActivity.this).getSectorWithId(NuevaUbicacionDetalleActivity.this, "8"));
					intent.putExtra("ubicacionId", ubicacion.getUbicacionID());
					startActivity(intent);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});
			show = true;
		}
		return show;
	}

	/**
	 * Retorna si la ubicacion tiene eventos asociados y los muestra en el slider
	 * 
	 * @return Si se muestra el icono de eventos o no
	 */
	private boolean showEventos() {
		boolean show = false;
		if (ubicacion.hasEventos()) {
			// Works like showOfertas but opens the calendar screen for the sector fetched by a
			// fixed id, passing this place's id.
			ImageButton bEventos = (ImageButton) findViewById(R.id.b_eventos);
			bEventos.setVisibility(View.VISIBLE);
			bEventos.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pulse));
			bEventos.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NuevaUbicacionDetalleActivity.this, CalendarioExtendedActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("sector", GestorSectores.getInstance(NuevaUbicacionDetalleActivity.this).getSectorWithId(NuevaUbicacionDetalleActivity.this, "68"));
					intent.putExtra("ubicacionId", ubicacion.getUbicacionID());
					startActivity(intent);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});
			show = true;
		}
		return show;
	}

	private void loadUbicacion() {

		// The heart starts filled only if the user is logged in and the place is in the local
		// favorites. Taps on it reach iconTextStatusChanged.
		bFavorito = (IconTextView) findViewById(R.id.b_favorito);
		bFavorito.setTextColor(sectorPadre.getColor() - 0x1000000);
		boolean favorito = false;
		if (GestorUsuario.isLogueado(this)) {
			favorito = GestorFavoritos.getInstance(this).isFavorite(ubicacion.getUbicacionID());
		}
		bFavorito.setDefaultStates(getString(R.string.it_heart), getString(R.string.it_heart_o), favorito);
		bFavorito.setStatusListener(this);

		findViewById(R.id.mod_titulo).setVisibility(View.VISIBLE);
		TextView tvNombre = (TextView) findViewById(R.id.tv_nombre_ubicacion);
		tvNombre.setText(ubicacion.getNombre());

		TextView tvDistancia = (TextView) findViewById(R.id.tv_distancia);
		// A value of -1 or less means the distance is unknown and leaves the text empty. Above
		// 1000 it is shown in kilometres (2500 gives 2.5 through distancia_km_2). Otherwise it is
		// shown as whole metres (800.7 gives 800).
		float distancia = ubicacion.getDistancia();
		if (distancia > -1) {
			if (distancia > 1000) {
				tvDistancia.setText(String.format(getString(R.string.distancia_km_2), (double) (distancia / 1000)));
			} else {
				tvDistancia.setText(String.format(getString(R.string.distancia_m_2), (int) distancia));
			}
		} else {
			tvDistancia.setText("");
		}

		// Opens a mail chooser to the address held in the in_mail resource. The subject is the
		// place name and the body is the same link the share button builds.
		findViewById(R.id.mod_feedback).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent Email = new Intent(Intent.ACTION_SENDTO);
				Email.setData(Uri.parse("mailto:" + Uri.encode(NuevaUbicacionDetalleActivity.this.getString(R.string.in_mail))));
				Email.putExtra(Intent.EXTRA_SUBJECT, ubicacion.getNombre());
				Email.putExtra(Intent.EXTRA_TEXT, "http://www.guia.example/" + GestorIdiomas.getInstance(NuevaUbicacionDetalleActivity.this).getIdiomaActual().getShortName() + "/" + GestorAreas.getInstance(NuevaUbicacionDetalleActivity.this).getAreaActual().getNombreNormalizado() + "/" + sectorPadre.getPath()
						+ ubicacion.getNombreNormalizado());
				startActivity(Intent.createChooser(Email, getString(R.string.send_email)));
			}
		});

		// Each block decides on its own whether to show itself. Their return values are not used
		// here.
		loadBreadcrumbs();
		loadDireccion();
		loadUbicacionesCercanas();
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
		Sectores padre = sectorPadre;
		String breadcrumbs = "";
		// Walks up the parents until a sector whose parent id is 0, putting each non-root name in
		// front after " / ". For root A, child B and sector C, the steps give " / C", then " / B /
		// C", and finally "A / B / C".
		while (padre.getSectorIdPadre() != 0) {
			breadcrumbs = " / " + padre.getNombreSector() + breadcrumbs;
			padre = GestorSectores.getInstance(this).getSectorWithId(this, padre.getSectorIdPadre() + "");
		}
		breadcrumbs = padre.getNombreSector() + breadcrumbs;

		TextView tvBreadCrumbs = (TextView) findViewById(R.id.tv_breadcrumbs);
		tvBreadCrumbs.setText(breadcrumbs);
	}

	private boolean loadDireccion() {
		boolean showDireccion = false;

		// Builds "<direccion>, <codPostal> - <poblacion>", leaving out the postcode or the town
		// when it is empty. Without an address, neither the map row nor the directions row is
		// shown.
		if (ubicacion.getDireccion() != null && ubicacion.getDireccion().length() > 0) {
			showDireccion = true;
			findViewById(R.id.linea_direccion).setVisibility(View.VISIBLE);
			TextView tvDireccion = (TextView) findViewById(R.id.tv_direccion);
			String text = ubicacion.getDireccion();
			if (ubicacion.getCodPostal() != null && ubicacion.getCodPostal().length() > 0) {
				text = text + ", " + ubicacion.getCodPostal();
			}
			if (ubicacion.getPoblacionNombre().length() > 0) {
				text = text + " - " + ubicacion.getPoblacionNombre();
			}
			tvDireccion.setText(text);
		}

		if (showDireccion) {
			findViewById(R.id.mod_direccion).setVisibility(View.VISIBLE);
			// Opens the map screen for this place. The directions row below passes the same sector
			// and place to ComoLlegarActivity.
			findViewById(R.id.mod_direccion).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(NuevaUbicacionDetalleActivity.this, UbicacionDetalleMapaActivity.class);
					intent.putExtra("sector", sectorPadre);
					intent.putExtra("ubicacion", ubicacion);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});

			findViewById(R.id.mod_como_llegar).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_como_llegar).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NuevaUbicacionDetalleActivity.this, ComoLlegarActivity.class);
					intent.putExtra("sector", sectorPadre);
					intent.putExtra("ubicacion", ubicacion);
					startActivity(intent);
				}
			});
		}
		return showDireccion;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_CODE_CERCA_DE_AQUI matches the startActivityForResult call in
		// loadUbicacionesCercanas.
		if (requestCode == ConfigurationApp.REQUEST_CODE_CERCA_DE_AQUI && resultCode == 1) {
			// Rotation handling is switched back on and portrait is enforced again, the same state
			// onResume sets up.
			disableConfigurationChange = false;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadUbicacionesCercanas() {
		// The nearby-places row is offered only when the configuration reports online mode.
		if (GestorConfiguracion.getInstance(this).isOnline()) {
			LinearLayout ubicacionesCercanas = (LinearLayout) findViewById(R.id.mod_ubicaciones_cercanas);
			ubicacionesCercanas.setVisibility(View.VISIBLE);
			TextView tvUbicacion = (TextView) findViewById(R.id.tv_ubicacion_value);
			tvUbicacion.setText(ubicacion.getNombre());

			findViewById(R.id.linea_ubicaciones_cercanas).setVisibility(View.VISIBLE);

			ubicacionesCercanas.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Set before launching, so rotating while the nearby list is open does not
					// open the photo viewer from this screen.
					disableConfigurationChange = true;
					Intent intent = new Intent(NuevaUbicacionDetalleActivity.this, ListadoCercaDeActivity.class);
					// The list is opened for the sector fetched by a fixed id. The extras mark
					// that it was opened from a place's detail page and carry this place.
					intent.putExtra("sector", GestorSectores.getInstance(NuevaUbicacionDetalleActivity.this).getSectorWithId(NuevaUbicacionDetalleActivity.this, "225"));
					intent.putExtra("fromDetalleUbicacion", true);
					intent.putExtra("ubicacionDetalle", ubicacion);
					intent.putExtra("isFicha", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, ConfigurationApp.REQUEST_CODE_CERCA_DE_AQUI);
					overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
				}
			});
		}
	}

	private boolean loadAudioguias() {
		LinearLayout llAudioguias = (LinearLayout) findViewById(R.id.ll_audioguias);

		boolean showAudioguia = false;
		ArrayList<Media> audioguias = ubicacion.getMediaAudioguias();
		if (audioguias != null && audioguias.size() > 0) {
			showAudioguia = true;
			findViewById(R.id.linea_audioguias).setVisibility(View.VISIBLE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflates one row per guide. All rows share the player fields, so only one guide
			// plays at a time.
			for (int i = 0; i < audioguias.size(); i++) {
				final Media audioguia = audioguias.get(i);
				View layout = inflater.inflate(R.layout.adapter_ubicacion_audioguias_item, null);

				TextView tvAudioguia = (TextView) layout.findViewById(R.id.titulo_audioguia);
				final IconTextView botonPlay = (IconTextView) layout.findViewById(R.id.b_play);
				final IconTextView botonPause = (IconTextView) layout.findViewById(R.id.b_pause);

				final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBarAudioguia);
				final TextView runTime = (TextView) layout.findViewById(R.id.runtime_audioguia);
				final TextView totalTime = (TextView) layout.findViewById(R.id.totaltime_audioguia);

				final LinearLayout audioguiaLayout = (LinearLayout) layout.findViewById(R.id.audioguia_layout);
				// Gives each row its own id starting at 200, so the second guide gets 201.
				audioguiaLayout.setId(200 + i);
				final LinearLayout audioguiaExpand = (LinearLayout) layout.findViewById(R.id.seek_bar_container);
				final LinearLayout spinnerLoading = (LinearLayout) layout.findViewById(R.id.spinner_loading_layout);

				// Tints the progress layer of the seek bar on every version. The thumb is tinted
				// only from JELLY_BEAN on, where SeekBar.getThumb exists.
				LayerDrawable progressBar = (LayerDrawable) seekBar.getProgressDrawable();
				ClipDrawable progressShape = (ClipDrawable) progressBar.findDrawableByLayerId(R.id.progressshape);
				progressShape.setColorFilter(sectorPadre.getColor() - 0x1000000, PorterDuff.Mode.SRC_IN);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Drawable seekDrawable = seekBar.getThumb();
					seekDrawable.setColorFilter(sectorPadre.getColor() - 0x1000000, PorterDuff.Mode.SRC_IN);
				}
				
				// Shows "title (author)" when an author is present, otherwise only the title.
				if (audioguia.getAuthor() != null && audioguia.getAuthor().length() > 0) {
					tvAudioguia.setText(audioguia.getTitle() + " (" + audioguia.getAuthor() + ")");
				} else {
					tvAudioguia.setText(audioguia.getTitle());
				}

				botonPlay.setTextColor(sectorPadre.getColor() - 0x1000000);
				botonPause.setTextColor(sectorPadre.getColor() - 0x1000000);

				audioguiaLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Without a connection nothing is played and a message asks for data
						// access.
						if (UtilConexion.checkConexion(NuevaUbicacionDetalleActivity.this)) {
							
							// If the current page is a video, restore the slider controls
							Fragment f = adapter.getItem(sliderPage);
							// If the visible slide is a video, the slider controls are restored as
							// if the video had stopped before audio starts.
							if ( f instanceof VideoFragment ) {
								onYoutubeVideoStopped(null);
							}
							
							
							// Si esta oculta, se libera la audioguia anterior y se reproduce esta
							if (audioguiaExpand.getVisibility() == View.GONE) {

								// The release has to happen before the last* fields are
								// reassigned, because it acts on them. Reassigning first would
								// collapse the new row and leave the old player running.
								releaseCurrentAudioguia();

								lastBotonPlay = botonPlay;
								lastBotonPause = botonPause;

								runTime.setText("00:00");
								totalTime.setText("00:00");
								seekBar.setProgress(0);

								audioguiaExpand.setVisibility(View.VISIBLE);
								lastAudioguiaExpand = audioguiaExpand;

								spinnerLoading.setVisibility(View.VISIBLE);
								lastSpinnerLoading = spinnerLoading;

								Uri uri = Uri.parse(audioguia.getUrl());
								// Initializes the shared AudioWife player with this guide's URL,
								// then binds this row's play, pause, time and seek views to it.
								lastAudioWifeInstance = AudioWife.getInstance().init(NuevaUbicacionDetalleActivity.this, uri);

								// Play button click handling
								lastAudioWifeInstance.setPlayView(botonPlay).setPauseView(botonPause).setTotalTimeView(totalTime).setRuntimeView(runTime).setSeekBar(seekBar);

								spinnerLoading.setVisibility(View.GONE);
								lastAudioWifeInstance.play();
								
								
								
							}
							
						} else {
							Util.mostrarMensaje(NuevaUbicacionDetalleActivity.this, getString(R.string.necesitas_conexion_datos));
						}
					}
				});
				llAudioguias.addView(layout);
			}
		}

		if (showAudioguia) {
			findViewById(R.id.mod_audioguias).setVisibility(View.VISIBLE);
		}

		return showAudioguia;
	}

	private void releaseCurrentAudioguia() {
		// Each step checks for null because no guide may have been played yet. The fields are not
		// cleared afterwards, so later calls act on the same views and player again.
		if (lastAudioguiaExpand != null) {
			lastAudioguiaExpand.setVisibility(View.GONE);
		}

		if (lastBotonPlay != null && lastBotonPause != null) {
			lastBotonPause.setVisibility(View.GONE);
			lastBotonPause.setOnClickListener(null);

			lastBotonPlay.setVisibility(View.VISIBLE);
			lastBotonPlay.setOnClickListener(null);
		}

		if (lastSpinnerLoading != null) {
			lastSpinnerLoading.setVisibility(View.GONE);
		}

		if (lastAudioWifeInstance != null) {
			lastAudioWifeInstance.release();
		}
	}

	private boolean loadServicios() {
		LinearLayout llServicios = (LinearLayout) findViewById(R.id.ll_servicios);

		boolean showServicios = false;
		ArrayList<String> servicios = ubicacion.getServicios();
		if (servicios != null && servicios.size() > 0) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each service icon is loaded from local storage as the storage root, then the
			// normalized area name, then the service file name.
			String ruta = SD.getRUTA(this);

			for (int i = 0; i < servicios.size(); i++) {

				String servicio = servicios.get(i);

				View layout = inflater.inflate(R.layout.adapter_ubicacion_servicios_item, null);

				ImageView imgServicio = (ImageView) layout.findViewById(R.id.imagenSector);

				// Cargamos la imagen del servicio
				UtilImagen.loadImagen(this, imgServicio, "file:///" + ruta + GestorAreas.getInstance(this).getAreaActual().getNombreNormalizado() + "/" + servicio, false, null);
				llServicios.addView(layout);
			}
			showServicios = true;
		}

		if (showServicios) {
			findViewById(R.id.mod_servicios).setVisibility(View.VISIBLE);
			LinearLayout llMasServicios = (LinearLayout) findViewById(R.id.b_mas_servicios);
			llMasServicios.setVisibility(View.VISIBLE);

			llMasServicios.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The legend pairs each service icon with its name in a dialog list without
					// dividers or overscroll glow. The dialog closes only through OK.
					LeyendaServiciosAdapter adapter = new LeyendaServiciosAdapter(NuevaUbicacionDetalleActivity.this, ubicacion.getServicios(), ubicacion.getServiciosNombre());
					AlertDialog.Builder builder = new AlertDialog.Builder(NuevaUbicacionDetalleActivity.this);
					builder.setTitle(getResources().getString(R.string.leyenda));
					builder.setAdapter(adapter, null);
					builder.setPositiveButton(getResources().getString(android.R.string.ok), null);
					AlertDialog alertDialog = builder.create();

					ListView listaLeyenda = alertDialog.getListView();
					listaLeyenda.setDividerHeight(0);
					listaLeyenda.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
					alertDialog.show();
				}
			});
		}
		return showServicios;
	}

	private boolean loadTelefono() {
		boolean showTelefono = false;

		if (ubicacion.getTelefono() != null && ubicacion.getTelefono().length() > 0) {
			showTelefono = true;
			TextView tvTelefono = (TextView) findViewById(R.id.tv_telefono);
			tvTelefono.setText(ubicacion.getTelefono());
		}

		if (showTelefono) {
			findViewById(R.id.mod_telefono).setVisibility(View.VISIBLE);
			// On devices that cannot place calls, the row still shows the number but is disabled
			// and its divider is hidden. loadTelefono2 and loadFax follow the same pattern.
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
		return showTelefono;
	}

	private boolean loadTelefono2() {
		boolean showTelefono2 = false;

		// Same handling as loadTelefono, applied to the mobile number.
		if (ubicacion.getMovil() != null && ubicacion.getMovil().length() > 0) {
			showTelefono2 = true;
			TextView tvTelefono2 = (TextView) findViewById(R.id.tv_telefono_2);
			tvTelefono2.setText(ubicacion.getMovil());
		}

		if (showTelefono2) {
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
		return showTelefono2;
	}

	private boolean loadFax() {
		boolean showFax = false;

		if (ubicacion.getFax() != null && ubicacion.getFax().length() > 0) {
			showFax = true;
			TextView tvFax = (TextView) findViewById(R.id.tv_fax);
			tvFax.setText(ubicacion.getFax());
		}

		if (showFax) {
			findViewById(R.id.mod_fax).setVisibility(View.VISIBLE);
			// The fax number is also opened in the dialer when telephony is available.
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
		return showFax;
	}

	private boolean loadEmail() {
		boolean showEmail = false;

		if (ubicacion.getEmail() != null && ubicacion.getEmail().length() > 0) {
			showEmail = true;
			TextView tvEmail = (TextView) findViewById(R.id.tv_email);
			tvEmail.setText(ubicacion.getEmail());
		}

		if (showEmail) {
			findViewById(R.id.mod_email).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_email).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
					// The address is URI-encoded inside the mailto URI and offered through a
					// chooser.
					sendIntent.setData(Uri.parse("mailto:" + Uri.encode(ubicacion.getEmail())));
					startActivity(Intent.createChooser(sendIntent, getString(R.string.send_email)));
				}
			});
		}
		return showEmail;
	}

	private boolean loadWeb() {
		boolean showWeb = false;

		if (ubicacion.getWeb() != null && ubicacion.getWeb().length() > 0) {
			showWeb = true;
			TextView tvWeb = (TextView) findViewById(R.id.tv_web);
			tvWeb.setText(ubicacion.getWeb());
		}

		if (showWeb) {
			findViewById(R.id.mod_web).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_web).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = ubicacion.getWeb();
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(url));
					startActivity(myIntent);
				}
			});
		}
		return showWeb;
	}

	private boolean loadFacebookPage() {
		boolean showFacebookPage = false;

		if (ubicacion.getFacebookPage() != null && ubicacion.getFacebookPage().length() > 0) {
			showFacebookPage = true;
			TextView tvFacebookPage = (TextView) findViewById(R.id.tv_fb);
			// The row always reads "Facebook". The stored page address is used only when the row
			// is clicked, with the same scheme handling as loadWeb.
			tvFacebookPage.setText("Facebook");
		}

		if (showFacebookPage) {
			findViewById(R.id.mod_fb).setVisibility(View.VISIBLE);
			findViewById(R.id.mod_fb).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = ubicacion.getFacebookPage();
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + url;
					}
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(url));
					startActivity(myIntent);
				}
			});
		}
		return showFacebookPage;
	}

	private boolean loadHorarios() {
		boolean showHorarios = false;

		String horarios = "";
		if (ubicacion.getHorarios() != null && ubicacion.getHorarios().size() > 0) {
			showHorarios = true;
			// Each schedule entry is followed by "; " and any free-text schedule is appended at
			// the end. For entries ["9-14", "17-20"] and free text "Sun closed", the result is
			// "9-14; 17-20; Sun closed".
			for (String horario : ubicacion.getHorarios()) {
				horarios += horario + "; ";
			}
		}

		if (ubicacion.getHorarioLibre() != null && ubicacion.getHorarioLibre().length() > 0) {
			showHorarios = true;
			horarios += ubicacion.getHorarioLibre();
		}

		TextView tvHorarios = (TextView) findViewById(R.id.tv_horarios);
		// The text is set even when it is empty. The block itself is shown only when there is
		// something to display.
		tvHorarios.setText(horarios);

		if (showHorarios) {
			findViewById(R.id.mod_horarios).setVisibility(View.VISIBLE);
			// The block is display-only: it is disabled and its divider is hidden.
			findViewById(R.id.mod_horarios).setEnabled(false);
			findViewById(R.id.linea_horarios).setVisibility(View.GONE);
		}
		return showHorarios;
	}

	private boolean loadHTML() {
		boolean showHTML = false;
		if (ubicacion.getInformacion() != null && !ubicacion.getInformacion().equals("")) {
			WebView webView = (WebView) findViewById(R.id.wv_html);
			int texColor = getResources().getColor(R.color.text_normal_color);
			// Masks off the alpha byte of the theme text color, so 0xFF333333 becomes "#333333".
			String hexColor = "#" + Integer.toHexString(texColor & 0x00FFFFFF);
			// Wraps the place's information HTML in a page that uses the bundled font, medium
			// justified text and that color. The base URL is null.
			webView.loadDataWithBaseURL(null, " <html>  <head> " + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /> " + "<style type=\"text/css\">" + "@font-face {" + "\tfont-family: MyFont;" + "\tsrc: url('file:///android_asset/ARIAL.TTF');" + "}"
					+ "body {" + "font-family: MyFont;" + "font-size: medium;" + "text-align: justify;" + "color: " + hexColor + ";" + "}" + "</style>"
					+ "</head>  <body> " + ubicacion.getInformacion() + "  </body>   </html> ", "text/html", "utf-8", null);
			showHTML = true;
		}
		if (showHTML) {
			findViewById(R.id.mod_html).setVisibility(View.VISIBLE);
		}

		return showHTML;
	}

	/**
	 * Takes a View so it can act as a click handler, and goes through onBackPressed so the exit
	 * animation is applied.
	 */
	public void atras(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides this screen out to the right, the reverse of the slide-in used when other screens
		// are opened from here.
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
	}

	@Override
	public void iconTextStatusChanged(boolean isFavorito) {
		// When logged in, sends the operation flag ("0" when isFavorito is true, "1" otherwise),
		// the place id, the area id and the session cookie. When logged out, the icon is flipped
		// back and a login message is shown.
		if (GestorUsuario.isLogueado(this)) {
			FavoritosAsync favoritosAsync = new FavoritosAsync(this, this);
			favoritosAsync.execute((isFavorito ? "0" : "1"), ubicacion.getUbicacionID() + "", GestorAreas.getInstance(this).getAreaActual().getId() + "", GestorUsuario.getCookie(this));
		} else {
			bFavorito.setStatus(!isFavorito, false);
			Util.mostrarMensaje(this, getString(R.string.u_necesitas_login));
		}
	}

	@Override
	public void resultFavortio(boolean result) {
		// On failure the icon is flipped back to its state before the request. On success nothing
		// changes.
		if (!result) {
			bFavorito.setStatus(!bFavorito.getStatus(), false);
		}
	}

	@Override
	public void onYoutubeVideoStarted() {
		

		// All flags are reset first, so controls that were hidden during an earlier snapshot are
		// not restored later.
		wasVisibleEventos = false;
		wasVisibleOfertas = false;
		wasVisibleNumImagenes = false;
		wasVisibleArrowRight = false;
		wasVisibleArrowLeft = false;

		
		if (arrowLeft.getVisibility() == View.VISIBLE)
			wasVisibleArrowLeft = true;

		if (arrowRight.getVisibility() == View.VISIBLE)
			wasVisibleArrowRight = true;

		if (numImagenes.getVisibility() == View.VISIBLE) {
			wasVisibleNumImagenes = true;
		}
		
		if (ofertasBtn.getVisibility() == View.VISIBLE) {
			wasVisibleOfertas = true;
		}

		if (eventosBtn.getVisibility() == View.VISIBLE) {
			wasVisibleEventos = true;
		}


		// All slider controls are hidden while the video plays, and any audio guide is stopped so
		// the two never play together.
		arrowLeft.setVisibility(View.GONE);
		arrowRight.setVisibility(View.GONE);
		numImagenes.setVisibility(View.GONE);
		ofertasBtn.setVisibility(View.GONE);
		eventosBtn.setVisibility(View.GONE);
		
		if(lastAudioWifeInstance!=null){
			releaseCurrentAudioguia();
		}
		
	}

	@Override
	public void onYoutubeVideoStopped(String videoId) {
		// Restores only the controls that were visible when the video started. The videoId is not
		// used, so the audio-guide click can pass null.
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

		// The thumbnail replaced is the one on sliderPage, the page shown: set when the slider is
		// built and on each onPageSelected.
		adapter.replaceThumbnailWithVideo(sliderPage, videoId);
		// Refreshes the pager so the video takes the thumbnail's place, then stops any audio
		// guide.
		adapter.notifyDataSetChanged();
		if(lastAudioWifeInstance!=null){
			releaseCurrentAudioguia();
		}
	}

	@Override
	public void onFullscreenButtonPressed(boolean isFullscreen) {
		// Forces landscape and, 400 ms later, portrait again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				
			}
		}, 400);
		
	}

}
