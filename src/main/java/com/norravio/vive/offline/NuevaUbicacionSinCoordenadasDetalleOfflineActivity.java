/*
 * Shows the detail screen for one place read from the local database: a slider of videos and
 * photos, a header tinted with the parent sector's color, contact rows, services, audio guides,
 * schedules and HTML information. onCreate takes the sector and the place (or only a place id)
 * from the intent or from saved state, then calls recargarDetalle. That method attaches the
 * place's media, starts the offers/events check, builds the slider with loadingSlider and fills
 * every info module through loadUbicacion. Each contact, service, audio, schedule and HTML loader
 * shows its module only when the place has data for it. The slider is rebuilt on resume and again
 * when the offers/events result arrives, and the video callbacks hide and restore the slider's
 * overlay controls while a video plays.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.norravio.vive.bbdd.GestorAudioguiasUbicaciones;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.bbdd.GestorImagenes;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.bbdd.GestorTagIcons;
import com.norravio.vive.bbdd.GestorTags;
import com.norravio.vive.bbdd.GestorUbicaciones;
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
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.CheckEventosOfertas;

import java.util.ArrayList;
import java.util.HashMap;

import nl.changer.audiowife.AudioWife;

/**
 * Activity that also receives the offers/events result and the slider's video callbacks. Only one
 * audio guide plays at a time; releaseCurrentAudioguia stops it on pause, on video start, when a
 * thumbnail becomes a video and when another guide starts.
 */
public class NuevaUbicacionSinCoordenadasDetalleOfflineActivity extends BaseActivity
        implements CheckEventosOfertas.EventosOfertasListener, YoutubePlayingListener, YoutubeThumbnailSelected {

    private static final String TAG = NuevaUbicacionSinCoordenadasDetalleOfflineActivity.class.getSimpleName();

    /**
     * Sector that owns the place; it supplies the header color, the icon, the share path and the
     * breadcrumb start. It must be present in the intent or bundle, since onCreate reads it
     * without a null check.
     */
    private Sectores sectorPadre;
    /**
     * Place being shown; it may arrive null and then be loaded from the database by ubicacionId in
     * recargarDetalle.
     */
    private Ubicacion ubicacion;

    // Slider
    private ViewPager viewPager;
    /**
     * Adapter over ubicacion's media list, recreated on every loadingSlider call; the video
     * callbacks use it to read and replace the current page.
     */
    private ImagenesPageAdapter adapter;
    /**
     * Overlay views over the slider, looked up in loadingSlider; the video callbacks hide and
     * restore them, so they must be set before any video starts.
     */
    private View arrowLeft, arrowRight, numImagenes, ofertasBtn, eventosBtn;

    private IconTextView bFavorito;
    /**
     * ubicacionLoaded turns true once recargarDetalle has finished, which lets onResume rebuild
     * the slider. The wasVisible flags hold the overlay visibility captured when a video starts.
     */
    private boolean ubicacionLoaded, wasVisibleArrowLeft, wasVisibleArrowRight, wasVisibleNumImagenes, wasVisibleOfertas;
    private boolean wasVisibleEventos = false;

    // Saved instance state
    private int ubicacionId;

    /**
     * Parallel lists filled by loadServicios: the icon file name and the tag name of each service,
     * kept at the same index for the legend dialog.
     */
    private ArrayList<String> servicios, nombreServicios;

    // Para detener el audio
    private AudioWife lastAudioWifeInstance;
    /**
     * These fields, together with lastAudioWifeInstance, refer to the audio guide row that is
     * currently expanded, so releaseCurrentAudioguia can collapse that row and stop its player.
     * They are never cleared, so a later release acts again on the same views.
     */
    private IconTextView lastBotonPlay;
    private IconTextView lastBotonPause;
    private LinearLayout lastSpinnerLoading;
    private View lastAudioguiaExpand;


    /**
     * Created while the activity is constructed on the main thread, so the delayed orientation
     * changes posted to it run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Index of the slider page on screen, updated on page selection; audio taps and thumbnail
     * replacement act on this page.
     */
    private int sliderPage;


    /**
     * Reads its inputs before any view work: a fresh start uses the intent extras, while a
     * recreation uses the values saved by onSaveInstanceState under the keys sectorPadre,
     * ubicacion and ubicacionId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ubicacion_detalle_nueva);

        sliderPage = 0;

        if (savedInstanceState == null) {

            sectorPadre = getIntent().getParcelableExtra("sector");
            ubicacion = getIntent().getParcelableExtra("ubicacion");
            // -1 means no id was passed; recargarDetalle then relies on the ubicacion extra.
            ubicacionId = getIntent().getIntExtra("ubicacionId", -1);

        } else {

            // Rescatar parcelables
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            ubicacion = savedInstanceState.getParcelable("ubicacion");
            ubicacionId = savedInstanceState.getInt("ubicacionId");

        }

        // The stored color is combined with 0xFF000000 to set the alpha byte for an RGB value. For
        // example, 0x3366CC becomes 0xFF3366CC, which is fully opaque.
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() + 0xFF000000);
        UtilImagen.loadImagen(
                this,
                (ImageView) findViewById(R.id.nav_top_image),
                "file:///" + sectorPadre.getImagenIcono(),
                false, null);

        // Loads everything synchronously, so by the time onResume runs ubicacionLoaded is already
        // true.
        recargarDetalle();

    }


    /**
     * Builds the whole screen from ubicacion. It loads the place by id only when none was passed,
     * so after this point ubicacion must be non-null or every later step fails.
     */
    private void recargarDetalle() {

        // Cargar la ubicación
        if (ubicacion == null && ubicacionId != -1) {
            ubicacion = GestorUbicaciones.getInstance(this).getUbicacionFromUbicacionId(this, ubicacionId);
        }

        // Comprobar Ofertas y Eventos
        UbicacionData ubicacionData = new UbicacionData();
        ubicacionData.sector = sectorPadre;
        ubicacionData.ubicacionId = ubicacion.getUbicacionID();
        // Runs the offers/events check for this sector and place; the answer comes back through
        // eventosOfertas, which rebuilds the slider to show the buttons.
        new CheckEventosOfertas(this, this).execute(ubicacionData);

        // Enviar analytics
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), ubicacion.getNombre());

        ((TextView) findViewById(R.id.nav_top_title)).setText(ubicacion.getNombre());
        findViewById(R.id.nav_top_b_compartir).setVisibility(View.VISIBLE);
        // Shares plain text made of the name, a web address and a subtitle. The address is built
        // from the current language short name, the current area's normalized name, the sector
        // path and the place's normalized name, in that order.
        findViewById(R.id.nav_top_b_compartir).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String idioma = GestorIdiomas.getInstance(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this).getIdiomaActual().getShortName();
                String area = GestorAreas.getInstance(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this).getAreaActual().getNombreNormalizado();
                String sector = sectorPadre.getPath();

                Intent compartir = new Intent(android.content.Intent.ACTION_SEND);
                compartir.setType("text/plain");

                // The sector path and the place's normalized name are joined with no separator
                // between them, so the path itself has to supply any slash.
                String urlCompartir = "http://www.guia-local.example/" + idioma + "/" + area + "/" + sector + ubicacion.getNombreNormalizado();
                Log.i(TAG, "URL SHARE: " + urlCompartir);

                String textoCompartir = ubicacion.getNombre() + "\n" + urlCompartir + "\n" + getString(R.string.share_subtitle);

                compartir.putExtra(Intent.EXTRA_SUBJECT, ubicacion.getNombre());
                compartir.putExtra(Intent.EXTRA_TEXT, textoCompartir);

                Intent intentCompartir = Intent.createChooser(compartir, getString(R.string.enviar_por));
                intentCompartir.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentCompartir);

            }
        });


        // Cargar Imágenes y Vídeos
        // a) Fotos
        GestorImagenes imagenesDb = GestorImagenes.getInstance(this);
        ArrayList<Media> fotos = imagenesDb.getUrlsImagenesUbicacion(ubicacion.getUbicacionID());
        // Photos become the place's media list first; videos are then inserted ahead of them.
        ubicacion.setMedia(fotos);

        // b) Videos
        GestorVideosUbicaciones videosDb = GestorVideosUbicaciones.getInstance(this);
        ArrayList<Media> videos = videosDb.getUrlsVideosUbicacion(ubicacion.getUbicacionID());
        // Walking the videos from last to first while inserting at index 0 keeps their order. For
        // example, photos [P1,P2] and videos [V1,V2] give [V2,P1,P2] and then [V1,V2,P1,P2].
        for (int v = videos.size() - 1; v >= 0; v--) ubicacion.getMedia().add(0, videos.get(v));

        // Slider Imágenes y Vídeos
        loadingSlider();

        // Cargar la información de la ubicación
        loadUbicacion();

        // Ocultar la barra de carga y mostrar la info de la ubicación
        findViewById(R.id.cargando).setVisibility(View.GONE);

        // Lets onResume rebuild the slider from now on.
        ubicacionLoaded = true;

    }

    /**
     * Orientation handling works together with onConfigurationChanged. In portrait, sensor
     * rotation is re-enabled after 3 seconds, so turning the device to landscape can open the
     * full-screen viewer. In any other orientation the screen is forced back to portrait at once.
     */
    @Override
    protected void onResume() {
        super.onResume();

        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
            }, 3000);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Rebuilds the slider with a new adapter, for example so offer and event buttons and page
        // arrows reflect the current data after returning from another screen.
        if (ubicacionLoaded) {
            loadingSlider();
        }
    }

    /**
     * Stops a playing audio guide and collapses its row before the activity leaves the foreground;
     * the null check skips this when no guide has ever been played.
     */
    @Override
    protected void onPause() {
        // Detener el audio que puede estar reproduciéndose
        if (lastAudioWifeInstance != null) releaseCurrentAudioguia();
        super.onPause();
    }

    /**
     * Saves exactly the three values onCreate reads back when restoring, so the place can be shown
     * again without the intent.
     */
    protected void onSaveInstanceState(Bundle outState) {
        // Guardar los parcelables
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putParcelable("ubicacion", ubicacion);
        outState.putInt("ubicacionId", ubicacionId);
        super.onSaveInstanceState(outState);
    }


    /**
     * Turning to landscape acts as the gesture that opens the full-screen viewer with all media
     * and the current page. This callback only runs when the system delivers the configuration
     * change to this activity instead of recreating it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Abrir el visor de imágenes en pantalla completa
            Intent i = new Intent(this, NuevoVisorFotografiasActivity.class);
            // Passes the whole mixed list of videos and photos in slider order, so current_image
            // points at the same item in the viewer.
            i.putExtra("imagenes", ubicacion.getMedia());
            i.putExtra("sectorColor", sectorPadre.getColor() + 0xff000000);
            if (viewPager != null) i.putExtra("current_image", viewPager.getCurrentItem());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            // After a short delay the screen is locked back to portrait, so this screen is in
            // portrait when the viewer closes.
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
     * Creates a new adapter over the current media list and rewires the page counter, arrows, and
     * offer and event buttons. Calling it again, from onResume or eventosOfertas, replaces the
     * previous adapter and listeners. The module stays hidden only when there is no media and no
     * offers or events.
     */
    private void loadingSlider() {

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        arrowLeft = findViewById(R.id.b_arrow_left);
        arrowRight = findViewById(R.id.b_arrow_right);
        numImagenes = findViewById(R.id.tv_num_imagenes);
        ofertasBtn = findViewById(R.id.b_ofertas);
        eventosBtn = findViewById(R.id.b_eventos);


        // Adapter
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter receives the opaque sector color and this activity as both video listeners,
        // which is how the onYoutube and onThumbnailSelected callbacks below are reached.
        adapter = new ImagenesPageAdapter(getSupportFragmentManager(), ubicacion.getMedia(), true, sectorPadre.getColor() + 0xff000000);
        adapter.setYoutubePlayingListener(this);
        adapter.setYoutubeThumbnailSelectedListener(this);
        viewPager.setAdapter(adapter);
        // A new adapter starts at page 0, so sliderPage resets to 0 on every rebuild.
        sliderPage = viewPager.getCurrentItem();

        final TextView tvItems = (TextView) findViewById(R.id.tv_num_imagenes);
        // The counter is 1-based; for page 0 of 4 items it reads "1/4".
        tvItems.setText((viewPager.getCurrentItem() + 1) + "/" + adapter.getCount());

        // Comprobar si Ocultar flechas
        if (viewPager.getCurrentItem() == 0) {
            findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
        } else {
            findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
        }

        // The right arrow hides on the last item. For example, with 3 items it hides at position
        // 2.
        if (viewPager.getCurrentItem() == ubicacion.getMedia().size() - 1) {
            findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
        } else {
            findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);
        }

        // Sacar número de imágenes
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageSelected(int position) {

                // Mostrar número imagen
                tvItems.setText((position + 1) + "/" + adapter.getCount());
                // Keeps sliderPage in step with the visible page for the audio and thumbnail
                // handlers.
                sliderPage = position;

                // Comprobar si Ocultar flechas
                if (position == 0) {
                    findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
                }

                // Same last-item test as in the initial setup, repeated for every page change.
                if (position == ubicacion.getMedia().size() - 1) {
                    findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);
                }


            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageScrollStateChanged(int state) {

            }
        });


        // Flechas
        findViewById(R.id.b_arrow_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Moves one page with animation; the arrow is hidden at either end, so the move
                // stays inside the list.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });

        findViewById(R.id.b_arrow_right).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });


        // Eventos y Ofertas
        boolean ofertas = showOfertas();
        // Both calls run before the visibility checks below because their results decide whether
        // the module stays visible when there is no media.
        boolean eventos = showEventos();


        // Ocultar flechas si solo hay una imagen
        if (ubicacion.getMedia().size() == 1) {
            // A single item has nowhere to move, so both arrows and the "1/1" counter are hidden,
            // overriding the checks above.
            findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
            findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
            tvItems.setVisibility(View.GONE);
        }

        // Ocultar Modulo si no hay imágenes | ofertas | eventos
        if (ubicacion.getMedia().size() == 0 && !ofertas && !eventos) {
            // The module is shown whenever there is media or either button is visible.
            findViewById(R.id.mod_slider).setVisibility(View.GONE);
        } else findViewById(R.id.mod_slider).setVisibility(View.VISIBLE);

    }

    /**
     * Shows the pulsing offers button only when the place has offers, and returns whether it is
     * shown. It never hides the button, so once shown it stays visible across rebuilds.
     */
    private boolean showOfertas() {
        boolean visible = false;
        if (ubicacion.hasOfertas()) {
            visible = true;

            ImageButton ofertas = (ImageButton) findViewById(R.id.b_ofertas);
            ofertas.setVisibility(View.VISIBLE);

            ofertas.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pulse));

            ofertas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this, OfertasActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Opens the offers screen with the sector looked up by the fixed id "8" and
                    // the place id.
                    i.putExtra("sector", GestorSectores.getInstance(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this).getSectorWithId(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this, "8"));
                    i.putExtra("ubicacionId", ubicacion.getUbicacionID());
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                }
            });
        }
        return visible;
    }

    /**
     * Same pattern as showOfertas, for the events flag and the calendar screen.
     */
    private boolean showEventos() {
        boolean visible = false;
        if (ubicacion.hasEventos()) {
            visible = true;

            ImageButton eventos = (ImageButton) findViewById(R.id.b_eventos);
            eventos.setVisibility(View.VISIBLE);

            eventos.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pulse));

            eventos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this, CalendarioExtendedActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The calendar screen receives the sector with the fixed id "68" and the place
                    // id.
                    i.putExtra("sector", GestorSectores.getInstance(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this).getSectorWithId(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this, "68"));
                    i.putExtra("ubicacionId", ubicacion.getUbicacionID());
                    startActivity(i);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                }
            });

        }
        return visible;
    }

    /**
     * Fills the title, distance and feedback row, then runs every section loader; each loader
     * decides on its own whether its module appears.
     */
    private void loadUbicacion() {
        bFavorito = (IconTextView) findViewById(R.id.b_favorito);
        // The favourite button is always hidden on this screen.
        bFavorito.setVisibility(View.GONE);

        findViewById(R.id.mod_titulo).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_nombre_ubicacion)).setText(ubicacion.getNombre());

        TextView distancia = (TextView) findViewById(R.id.tv_distancia);
        float d = ubicacion.getDistancia();
        // A distance of -1 or less means it is unknown and leaves the text empty; 0 still shows as
        // meters.
        if (d > -1) {
            if (d > 1000) {
                // Above 1000 the value is shown in kilometers. For example, 2500 is passed as 2.5
                // to the km format, while 800 is passed as the integer 800 to the meter format.
                distancia.setText(String.format(getString(R.string.distancia_km_2), (double) (d / 1000)));
            } else {
                distancia.setText(String.format(getString(R.string.distancia_m_2), (int) d));
            }
        } else {
            distancia.setText("");
        }

        // Send feedback
        findViewById(R.id.mod_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a mail chooser to the app's own address from resources, with the place
                // name as subject.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                String uriText = "mailto:" + Uri.encode(getString(R.string.in_mail));
                Uri uri = Uri.parse(uriText);
                emailIntent.setData(uri);
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, ubicacion.getNombre());
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
            }
        });

        // Cargar breadcrumbs
        loadBreadcrumbs();

        // The section loaders return whether they showed their module, but the results are not
        // used here.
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

    /**
     * Builds "Root / … / Sector" by walking parent ids from sectorPadre until one has parent 0.
     * For example, with A (parent 0) → B → C and sectorPadre C: the first step gives " / C" and
     * moves to B, the next gives " / B / C" and moves to A, and the result is "A / B / C".
     */
    private void loadBreadcrumbs() {
        String textoPath = "";

        Sectores s = sectorPadre;

        // Subir por la jerarquía de sectores hasta la raíz
        while (s.getSectorIdPadre() != 0) {
            // Each step prepends, so names end up ordered from the root down.
            textoPath = " / " + s.getNombreSector() + textoPath;
            s = GestorSectores.getInstance(this).getSectorWithId(this, s.getSectorIdPadre() + "");
        }

        // The loop stops at the root, whose name is added here without a leading separator.
        String breadcrumbs = s.getNombreSector() + textoPath;

        ((TextView) findViewById(R.id.tv_breadcrumbs)).setText(breadcrumbs);
    }

    /**
     * Inflates one row per audio guide of the place, tinted with the sector color. Tapping a row
     * expands it and streams that guide, after stopping the previous one. Returns whether any
     * guide exists.
     */
    private boolean loadAudioguias() {

        boolean audioguias = false;

        final ArrayList<Media> audioguiasData = GestorAudioguiasUbicaciones.getInstance(this).getAudioguiasUbicacion(ubicacion.getUbicacionID());
        LinearLayout parent = (LinearLayout) findViewById(R.id.ll_audioguias);

        // A null or empty result adds no rows and leaves the module hidden.
        if (audioguiasData != null && audioguiasData.size() > 0) {

            audioguias = true;
            // Opaque sector color, applied to the seek bar's progress layer, its thumb, and the
            // play and pause icons.
            int sectorColor = sectorPadre.getColor() + 0xff000000;

            findViewById(R.id.linea_audioguias).setVisibility(View.VISIBLE);

            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int a = 0; a < audioguiasData.size(); a++) {

                final Media audioguia = audioguiasData.get(a);

                View v = vi.inflate(R.layout.adapter_ubicacion_audioguias_item, null);
                TextView titulo_audioguia = (TextView) v.findViewById(R.id.titulo_audioguia);
                final IconTextView bPlay = (IconTextView) v.findViewById(R.id.b_play);
                final IconTextView bPause = (IconTextView) v.findViewById(R.id.b_pause);

                final SeekBar seekBar = (SeekBar) v.findViewById(R.id.seekBarAudioguia);

                final TextView runtime = (TextView) v.findViewById(R.id.runtime_audioguia);
                final TextView totaltime = (TextView) v.findViewById(R.id.totaltime_audioguia);
                final LinearLayout ll = (LinearLayout) v.findViewById(R.id.audioguia_layout);
                // Gives each inflated row a distinct id, starting at 200 for the first guide.
                ll.setId(a + 200);
                final LinearLayout seekBarContainer = (LinearLayout) v.findViewById(R.id.seek_bar_container);
                final LinearLayout loadingContainer = (LinearLayout) v.findViewById(R.id.spinner_loading_layout);

                final LayerDrawable pd = (LayerDrawable) seekBar.getProgressDrawable();
                final ClipDrawable progress = (ClipDrawable) pd.findDrawableByLayerId(R.id.progressshape);
                // Requires the seek bar's progress drawable to be a layer list with a
                // progressshape clip layer; otherwise the casts throw.
                progress.setColorFilter(sectorColor, PorterDuff.Mode.SRC_IN);

                seekBar.getThumb().setColorFilter(sectorColor, PorterDuff.Mode.SRC_IN);

                // The author is appended in parentheses only when non-empty. For example, "Tour
                // (Ana)" or just "Tour".
                if (audioguia.getAuthor() != null && audioguia.getAuthor().length() > 0) {
                    titulo_audioguia.setText(audioguia.getTitle() + " (" + audioguia.getAuthor() + ")");
                } else {
                    titulo_audioguia.setText(audioguia.getTitle());
                }

                bPlay.setTextColor(sectorColor);
                bPause.setTextColor(sectorColor);

                // Playback needs a data connection because the guide is opened from its URL;
                // without one, only a message is shown.
                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vista) {

                        // Comprobar conexión
                        if (UtilConexion.checkConexion(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this)) {
                            // If the current slider page is a video, its overlay controls are
                            // restored first, the same way as when the video stops.
                            if (adapter.getItem(sliderPage) instanceof VideoFragment) {
                                onYoutubeVideoStopped(null);
                            }
                            // Acts only on a collapsed row; tapping a row that is already expanded
                            // does nothing, and the play and pause buttons handle it from then on.
                            if (seekBarContainer.getVisibility() == View.GONE) {

                                // Parar el anterior
                                releaseCurrentAudioguia();

                                // Asigar el actual
                                lastBotonPlay = bPlay;
                                // Remembers this row's views so the next release can collapse it
                                // and reset its buttons.
                                lastBotonPause = bPause;

                                // Hacer visible el actual y resetear seekbar
                                runtime.setText("00:00");
                                totaltime.setText("00:00");
                                seekBar.setProgress(0);
                                seekBarContainer.setVisibility(View.VISIBLE);
                                // Stored so releaseCurrentAudioguia can collapse this row later.
                                lastAudioguiaExpand = seekBarContainer;

                                loadingContainer.setVisibility(View.VISIBLE);
                                lastSpinnerLoading = loadingContainer;

                                // Reproducir el nuevo
                                Uri uri = Uri.parse(audioguia.getUrl());

                                // Binds the player to this guide's URI and wires this row's play,
                                // pause, time and seek bar views to it, before play starts.
                                lastAudioWifeInstance = AudioWife
                                        .getInstance()
                                        .init(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this, uri);
                                lastAudioWifeInstance
                                        .setPlayView(bPlay)
                                        .setPauseView(bPause)
                                        .setTotalTimeView(totaltime)
                                        .setRuntimeView(runtime)
                                        .setSeekBar(seekBar);

                                // The loading spinner is hidden again before play is called, so it
                                // is visible only while the player is being set up.
                                loadingContainer.setVisibility(View.GONE);

                                lastAudioWifeInstance.play();


                            }
                        } else {
                            // Shown instead of playing when there is no connection.
                            Util.mostrarMensaje(
                                    NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this,
                                    getString(R.string.necesitas_conexion_datos));
                        }
                    }
                });

                parent.addView(v);
            }
        }

        if (audioguias) {
            findViewById(R.id.mod_audioguias).setVisibility(View.VISIBLE);
        }

        return audioguias;
    }

    /**
     * Collapses the last expanded row, shows play and hides pause while clearing both listeners,
     * hides its spinner, and releases the player. Each step is null-checked, so it is harmless
     * before any guide has played.
     */
    private void releaseCurrentAudioguia() {
        // Parar el anterior
        if (lastAudioguiaExpand != null) lastAudioguiaExpand.setVisibility(View.GONE);
        // Clearing the listeners detaches the buttons from the released player.
        if (lastBotonPlay != null && lastBotonPause != null) {
            lastBotonPause.setVisibility(View.GONE);
            lastBotonPause.setOnClickListener(null);
            lastBotonPlay.setVisibility(View.VISIBLE);
            lastBotonPlay.setOnClickListener(null);
        }
        if (lastSpinnerLoading != null) {
            lastSpinnerLoading.setVisibility(View.GONE);
        }
        if (lastAudioWifeInstance != null) lastAudioWifeInstance.release();


    }

    /**
     * Reads the place's service tags from the database, adds one icon per row and records icon and
     * name pairs for the legend. Returns whether any service exists.
     */
    private boolean loadServicios() {
        boolean servicios = false;

        // Lists are recreated on every call, so they always match the rows just added.
        this.servicios = new ArrayList<String>();
        nombreServicios = new ArrayList<String>();

        LinearLayout parentServicios = (LinearLayout) findViewById(R.id.ll_servicios);

        // A null cursor, or one with no rows, leaves the module hidden.
        Cursor servData = GestorTags.getInstance(this).getServiciosFromUbicacionId(ubicacion.getUbicacionID());

        if (servData != null && servData.getCount() > 0) {
            servicios = true;
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Base folder for icon files; each icon path is this folder, then the current area's
            // normalized name, then "/", then the icon name.
            String RUTA = SD.getRUTA(this);

            while (servData.moveToNext()) {
                String iconName = servData.getString(servData.getColumnIndex(GestorTagIcons.TTagIcons.NAME));
                String nombreServicio = servData.getString(servData.getColumnIndex(GestorTags.TTags.TAG));
                // Both lists grow together, so index i in one always matches index i in the other.
                this.servicios.add(iconName);
                nombreServicios.add(nombreServicio);

                View v = vi.inflate(R.layout.adapter_ubicacion_servicios_item, null);
                UtilImagen.loadImagen(
                        this,
                        (ImageView) v.findViewById(R.id.imagenSector),
                        "file:///" + RUTA + GestorAreas.getInstance(this).getAreaActual().getNombreNormalizado() + "/" + iconName,
                        false, null);

                parentServicios.addView(v);
            }

        }
        // The cursor is closed once the rows are read; the legend relies on the copied lists, not
        // on the cursor.
        if (servData != null) servData.close();

        if (servicios) {
            findViewById(R.id.mod_servicios).setVisibility(View.VISIBLE);
            LinearLayout leyenda = (LinearLayout) findViewById(R.id.b_mas_servicios);
            leyenda.setVisibility(View.VISIBLE);
            leyenda.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The legend lists every service icon with its name in a dialog, built anew on
                    // each tap from the current lists.
                    LeyendaServiciosAdapter ad = new LeyendaServiciosAdapter(
                            NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this,
                            NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this.servicios,
                            NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this.nombreServicios);

                    AlertDialog.Builder builder = new AlertDialog.Builder(NuevaUbicacionSinCoordenadasDetalleOfflineActivity.this);
                    builder.setTitle(getResources().getString(R.string.leyenda));
                    // No item click listener is set, so the legend rows are display-only and OK
                    // closes the dialog.
                    builder.setAdapter(ad, null);
                    builder.setPositiveButton(getResources().getString(android.R.string.ok), null);

                    AlertDialog dialog = builder.create();

                    ListView listView = dialog.getListView();
                    // Removes dividers and the overscroll glow so the legend reads as a single
                    // block.
                    listView.setDividerHeight(0);
                    listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

                    dialog.show();
                }
            });
        }

        return servicios;
    }

    /**
     * Shows the phone row when a number exists and returns whether it was shown. On devices with
     * telephony, tapping opens the dialer prefilled with the number; otherwise the row is disabled
     * and its separator line hidden.
     */
    private boolean loadTelefono() {

        boolean carga = false;

        if (ubicacion.getTelefono() != null && ubicacion.getTelefono().length() > 0) {

            carga = true;

            TextView tvTelefono = (TextView) findViewById(R.id.tv_telefono);
            tvTelefono.setText(ubicacion.getTelefono());

        }

        if (carga) {
            findViewById(R.id.mod_telefono).setVisibility(View.VISIBLE);

            // Only devices reported as telephony-capable get a tap action.
            if (Util.isTelephonyEnabled(this)) {
                findViewById(R.id.mod_telefono).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + ubicacion.getTelefono()));
                        startActivity(intent);
                    }
                });
            } else {

                // Disabled rows lose their separator line so they do not look tappable.
                findViewById(R.id.mod_telefono).setEnabled(false);
                findViewById(R.id.linea_telefono).setVisibility(View.GONE);
            }
        }

        return carga;
    }

    /**
     * Same logic as loadTelefono, applied to the mobile number and its own row, text and
     * separator.
     */
    private boolean loadTelefono2() {
        boolean carga = false;

        if (ubicacion.getMovil() != null && ubicacion.getMovil().length() > 0) {

            carga = true;

            TextView tvTelefono = (TextView) findViewById(R.id.tv_telefono_2);
            tvTelefono.setText(ubicacion.getMovil());

        }

        if (carga) {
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

        return carga;
    }

    /**
     * Same logic as loadTelefono, applied to the fax number; tapping still opens the dialer with
     * the fax number.
     */
    private boolean loadFax() {
        boolean carga = false;

        if (ubicacion.getFax() != null && ubicacion.getFax().length() > 0) {

            carga = true;

            TextView tvFax = (TextView) findViewById(R.id.tv_fax);
            tvFax.setText(ubicacion.getFax());

        }

        if (carga) {
            findViewById(R.id.mod_fax).setVisibility(View.VISIBLE);

            if (Util.isTelephonyEnabled(this)) {
                findViewById(R.id.mod_fax).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fax number is dialed like a phone number through a tel: URI.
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

        return carga;
    }

    /**
     * Shows the email row when an address exists; tapping opens a mail chooser to that address.
     * This row needs no telephony check.
     */
    private boolean loadEmail() {
        boolean carga = false;

        if (ubicacion.getEmail() != null && ubicacion.getEmail().length() > 0) {

            carga = true;

            TextView tvMail = (TextView) findViewById(R.id.tv_email);
            tvMail.setText(ubicacion.getEmail());

        }

        if (carga) {
            findViewById(R.id.mod_email).setVisibility(View.VISIBLE);
            findViewById(R.id.mod_email).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    // The address is URI-encoded so characters that are special in URIs cannot
                    // break the mailto: URI.
                    String uriText = "mailto:" + Uri.encode(ubicacion.getEmail());
                    Uri uri = Uri.parse(uriText);
                    emailIntent.setData(uri);
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                }
            });
        }

        return carga;
    }

    /**
     * Shows the web row with the raw address; tapping opens it in a viewer app. Returns whether
     * the row was shown.
     */
    private boolean loadWeb() {
        boolean carga = false;

        if (ubicacion.getWeb() != null && ubicacion.getWeb().length() > 0) {

            carga = true;

            TextView tvMail = (TextView) findViewById(R.id.tv_web);
            tvMail.setText(ubicacion.getWeb());

        }

        if (carga) {
            findViewById(R.id.mod_web).setVisibility(View.VISIBLE);
            findViewById(R.id.mod_web).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = ubicacion.getWeb();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }

        return carga;
    }

    /**
     * Shows a fixed label instead of the stored address and opens that address when tapped, with
     * the same scheme rule as loadWeb.
     */
    private boolean loadFacebookPage() {

        boolean carga = false;

        if (ubicacion.getFacebookPage() != null && ubicacion.getFacebookPage().length() > 0) {

            carga = true;

            TextView tvFacebook = (TextView) findViewById(R.id.tv_fb);
            // Only the label is shown; the stored address is used only when the row is tapped.
            tvFacebook.setText("Facebook");

        }

        if (carga) {
            findViewById(R.id.mod_fb).setVisibility(View.VISIBLE);
            findViewById(R.id.mod_fb).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = ubicacion.getFacebookPage();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
        }

        return carga;
    }

    /**
     * Joins the schedule entries and the free-text schedule into one line. Returns whether either
     * one exists.
     */
    private boolean loadHorarios() {

        boolean carga = false;
        String horarios = "";

        if (ubicacion.getHorarios() != null && ubicacion.getHorarios().size() > 0) {
            for (String h : ubicacion.getHorarios()) {
                // Each entry is followed by "; ". For example, entries ["9-14","17-20"] and free
                // text "Sat closed" give "9-14; 17-20; Sat closed".
                horarios += h + "; ";
            }
            carga = true;
        }

        // The free text is added after the entries, with no separator of its own.
        if (ubicacion.getHorarioLibre() != null && ubicacion.getHorarioLibre().length() > 0) {
            horarios += ubicacion.getHorarioLibre();
            carga = true;
        }

        TextView tvHorarios = (TextView) findViewById(R.id.tv_horarios);
        // The text is set even when empty; visibility below decides whether it is seen.
        tvHorarios.setText(horarios);

        if (carga) {
            findViewById(R.id.mod_horarios).setVisibility(View.VISIBLE);
            // The schedule row has no action, so it is disabled and its separator hidden, as with
            // the non-telephony rows.
            findViewById(R.id.mod_horarios).setEnabled(false);
            findViewById(R.id.linea_horarios).setVisibility(View.GONE);
        }

        return carga;
    }

    /**
     * Wraps the place's information HTML in a page that sets a bundled font and the app's normal
     * text color, then loads it into the web view. Returns whether there was any information.
     */
    private boolean loadHTML() {

        boolean carga = false;

        // Información web
        if (ubicacion.getInformacion() != null && !ubicacion.getInformacion().equals("")) {

            // Null or empty information leaves the web view empty and its module hidden.
            carga = true;

            // HTML
            WebView wv_html = (WebView) findViewById(R.id.wv_html);
            // Removes the alpha byte and formats the rest as hex. For example, 0xFF333333 gives
            // "#333333".
            String colorTxt = "#" + Integer.toHexString(getResources().getColor(R.color.text_normal_color) & 0x00ffffff);

            String texto;

            // Format Android WebView
            String textHead = " <html> " +

                    " <head>" +
                    " <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +

                    " <style type=\"text/css\">" +
                    "@font-face {" +
                    "\tfont-family: MyFont;" +
                    "\tsrc: url('file:///android_asset/ARIAL.TTF');" +
                    "}" +
                    "body {" +
                    "font-family: MyFont;" +
                    "font-size: medium;" +
                    "text-align: justify;" +
                    "color: " + colorTxt + ";" +
                    "}" +
                    "</style>" +
                    "</head>" +
                    " " +
                    " <body> ";

            String textFoot =
                    "  </body>   </html> ";

            // The stored information is inserted unchanged between the head and the closing tags,
            // so it has to be an HTML body fragment.
            texto = textHead + ubicacion.getInformacion() + textFoot;

            // With a null base URL the page is loaded as in-memory data; the font still comes from
            // its explicit asset URL.
            wv_html.loadDataWithBaseURL(
                    null,
                    texto,
                    "text/html",
                    "utf-8",
                    null);
        }

        if (carga) {
            // Mostrar pestaña Información
            findViewById(R.id.mod_html).setVisibility(View.VISIBLE);
        }

        return carga;
    }

    /**
     * Delegates to onBackPressed so this exit uses the same closing animation.
     */
    public void atras(View v) {
        onBackPressed();
    }

    /**
     * Finishes normally, then replaces the transition so the screen slides out to the right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed for the override to apply to this closing transition.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    /**
     * Receives the offers/events check started in recargarDetalle; the "ofertas" and "agenda" keys
     * set the place's flags.
     */
    @Override
    public void eventosOfertas(HashMap<String, Boolean> eventosOfertas) {
        ubicacion.setOfertas(eventosOfertas.get("ofertas"));
        ubicacion.setEventos(eventosOfertas.get("agenda"));
        // Rebuilding the slider lets showOfertas and showEventos act on the new flags and decide
        // whether the module stays visible.
        loadingSlider();
    }

    /**
     * Hides the five overlay controls while a video plays and remembers which ones were visible,
     * so onYoutubeVideoStopped restores only those. Also stops any playing audio guide.
     */
    @Override
    public void onYoutubeVideoStarted() {
        // Resets every flag first, so no state from an earlier video remains.
        wasVisibleArrowLeft = wasVisibleArrowRight = wasVisibleNumImagenes = wasVisibleOfertas = wasVisibleEventos = false;
        if (arrowLeft.getVisibility() == View.VISIBLE) wasVisibleArrowLeft = true;
        if (arrowRight.getVisibility() == View.VISIBLE) wasVisibleArrowRight = true;
        if (numImagenes.getVisibility() == View.VISIBLE) wasVisibleNumImagenes = true;
        if (ofertasBtn.getVisibility() == View.VISIBLE) wasVisibleOfertas = true;
        if (eventosBtn.getVisibility() == View.VISIBLE) wasVisibleEventos = true;

        // Hidden after the snapshot above; hiding first would record every control as not visible.
        arrowLeft.setVisibility(View.GONE);
        arrowRight.setVisibility(View.GONE);
        numImagenes.setVisibility(View.GONE);
        ofertasBtn.setVisibility(View.GONE);
        eventosBtn.setVisibility(View.GONE);

        // Detener el audio que puede estar reproduciéndose
        if (lastAudioWifeInstance != null) releaseCurrentAudioguia();
    }

    /**
     * Shows again only the controls recorded as visible when the video started; the video id is
     * not used, which is why the audio tap handler can pass null.
     */
    @Override
    public void onYoutubeVideoStopped(String videoId) {
        if (wasVisibleArrowLeft) arrowLeft.setVisibility(View.VISIBLE);
        if (wasVisibleArrowRight) arrowRight.setVisibility(View.VISIBLE);
        if (wasVisibleNumImagenes) numImagenes.setVisibility(View.VISIBLE);
        if (wasVisibleOfertas) ofertasBtn.setVisibility(View.VISIBLE);
        if (wasVisibleEventos) eventosBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the thumbnail on the current page for a playable video and refreshes the pager, then
     * stops any playing audio guide so the two do not overlap.
     */
    @Override
    public void onThumbnailSelected(String videoId) {
        // sliderPage must still point at the tapped thumbnail's page, which holds while page
        // selection keeps it updated.
        adapter.replaceThumbnailWithVideo(sliderPage, videoId);
        adapter.notifyDataSetChanged();
        // Detener el audio que puede estar reproduciéndose
        if (lastAudioWifeInstance != null) releaseCurrentAudioguia();
    }

    /**
     * Forcing landscape causes the orientation change that onConfigurationChanged treats as a
     * request for the full-screen viewer. Portrait is requested again 400 ms later, so this screen
     * returns to portrait behind the viewer. The isFullscreen flag is not read.
     */
    @Override
    public void onFullscreenButtonPressed(boolean isFullscreen) {
        // Force Landscape
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Force Portrait
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }, 400);

    }
}
