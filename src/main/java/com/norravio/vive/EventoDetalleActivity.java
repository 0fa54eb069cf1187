/*
 * Shows one event's detail screen: header, optional image, title with the sector path as
 * breadcrumbs, event type, date and times, location and an HTML body. onCreate restores the
 * sector, event and display date from the intent or saved state, then runs the load helpers, each
 * filling and revealing its own block of the layout. Header buttons share the event's web address
 * or start an email to the feedback address with the event title as subject. Tapping the location
 * opens the online or offline location detail, picked by the app's configuration at tap time.
 */
package com.norravio.vive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norravio.vive.adapter.ImagenesPageAdapter;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.bbdd.GestorTagIcons;
import com.norravio.vive.custom.IconTextView;
import com.norravio.vive.custom.TextView;
import com.norravio.vive.models.Evento;
import com.norravio.vive.models.Media;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.offline.NuevaUbicacionDetalleOfflineActivity;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilDate;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;
import java.util.Date;

public class EventoDetalleActivity extends BaseActivity {
    private Sectores sectorPadre;
    private Evento evento;
    /**
     * Display date in epoch milliseconds; it defaults to the current time when the intent has no
     * "fecha" extra.
     */
    private long fecha;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento_detalle_nueva);

        // A null bundle means first creation, so all three values come from the intent; otherwise
        // they come from onSaveInstanceState. Sector and event must be non-null, since they are
        // used below without checks.
        if (savedInstanceState == null) {
            Intent i = getIntent();

            sectorPadre = i.getParcelableExtra("sector");
            evento = i.getParcelableExtra("evento");
            fecha = i.getLongExtra("fecha", System.currentTimeMillis());
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            evento = savedInstanceState.getParcelable("evento");
            fecha = savedInstanceState.getLong("fecha");
        }

        // Analytics records the screen under the event's title.
        UtilAnalytics.sendScreen(((ViveApplication) getApplication()), evento.getTitulo());

        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() + 0xFF000000);
        ((TextView) findViewById(R.id.nav_top_title)).setText(evento.getTitulo());
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        // Each helper sets up only its own views from data already in memory, so the loading
        // indicator can be hidden right after they all run.
        loadSlider();
        loadTitulo();
        loadTipoEvento();
        loadHorarios();
        loadUbicacion();
        loadHTML();

        findViewById(R.id.cargando).setVisibility(View.GONE);

        ImageButton shareButton = (ImageButton) findViewById(R.id.nav_top_b_compartir);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Language and area are read when the button is pressed, so the link follows the
                // current selection rather than the one at creation.
                String idioma = GestorIdiomas.getInstance(EventoDetalleActivity.this).getIdiomaActual().getShortName();
                String nomArea = GestorAreas.getInstance(EventoDetalleActivity.this).getAreaActual().getNombreNormalizado();

                String path = sectorPadre.getPath();
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                // The address joins the language short name, the normalized area name and the
                // sector path, then "Evento" plus the event id; the path is joined directly to
                // "Evento" with no slash added.
                String urlEvento = "http://www.guidesite.example/" + idioma + "/" + nomArea + "/" + path + "Evento" + evento.getEventoId();
                String nombreUbicacion = evento.getNombreUbicacion() + "\n";

                // Shared text puts the title, the location name, the address and the share
                // subtitle each on its own line.
                sendIntent.putExtra(Intent.EXTRA_TEXT, evento.getTitulo() + "\n"
                        + nombreUbicacion + urlEvento + "\n" + getString(R.string.share_subtitle));

                Intent open = Intent.createChooser(sendIntent, EventoDetalleActivity.this.getString(R.string.enviar_por));
                open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                EventoDetalleActivity.this.startActivity(open);
            }
        });

        findViewById(R.id.mod_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the choice to email apps; the address
                // comes from resources and is encoded so it fits in the URI.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + Uri.encode(getString(R.string.in_mail))));
                intent.putExtra(Intent.EXTRA_SUBJECT, evento.getTitulo());
                startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the three values the restore branch of onCreate reads back.
        savedInstanceState.putParcelable("sectorPadre", sectorPadre);
        savedInstanceState.putParcelable("evento", evento);
        savedInstanceState.putLong("fecha", fecha);

        super.onSaveInstanceState(savedInstanceState);
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit animation is set right after the back call that finishes the activity.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    private void loadSlider() {
        // The slider is shown only when the event has a non-empty image URL; otherwise the block
        // is set to GONE.
        if (evento.getUrl() != null && evento.getUrl().length() > 0) {
            findViewById(R.id.mod_slider).setVisibility(View.VISIBLE);
            ArrayList<Media> medias = new ArrayList<>();
            // Only the event's single image is added, so the pager always has exactly one page.
            medias.add(new Media(Media.MEDIA_TYPE_IMAGE, evento.getUrl(), null));

            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
            final ImagenesPageAdapter adapter = new ImagenesPageAdapter(getSupportFragmentManager(), medias, true, 1);
            viewPager.setAdapter(adapter);

            final TextView tvItems = (TextView) findViewById(R.id.tv_num_imagenes);
            // Counter reads "current/total" with a 1-based position, e.g. "1/1" for this one page.
            tvItems.setText((viewPager.getCurrentItem() + 1) + "/" + adapter.getCount());

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    tvItems.setText((position + 1) + "/" + adapter.getCount());
                }
            });

            findViewById(R.id.b_arrow_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Arrows move one page either way; ViewPager clamps the index to its page
                    // range.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }
            });
            findViewById(R.id.b_arrow_right).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            });

            // The list above holds exactly one item, so this branch always runs and hides both
            // arrows and the counter.
            if (medias.size() == 1) {
                findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
                findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
                tvItems.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.mod_slider).setVisibility(View.GONE);
        }
    }

    private void loadTitulo() {
        ((TextView) (findViewById(R.id.tv_nombre_evento))).setText(evento.getTitulo());

        // The favorite control takes the event type's color and heart states only when the event
        // has a type.
        if (evento.getTipoEvento() != null) {
            IconTextView favorito = ((IconTextView) findViewById(R.id.b_favorito));
            favorito.setTextColor(evento.getTipoEvento().getColor() + 0xFF000000);
            favorito.setDefaultStates(getString(R.string.it_heart), getString(R.string.it_heart_o), true);
        }

        loadBreadcrumbs();

        findViewById(R.id.mod_titulo).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the path from the root sector down to this one by following parent ids. Each sector
     * with a parent puts " / name" in front, and the sector whose parent id is 0 starts the
     * string. For sector B under root A, the loop adds " / B", moves to A and stops, giving "A /
     * B". Each parent is looked up through GestorSectores.
     */
    private void loadBreadcrumbs() {
        Sectores sector = this.sectorPadre;
        String breadcrumbs = "";

        while (sector.getSectorIdPadre() != 0) {
            String parentName = sector.getNombreSector();
            breadcrumbs = " / " + parentName + breadcrumbs;
            sector = GestorSectores.getInstance(this).getSectorWithId(this, "" + sector.getSectorIdPadre());
        }

        breadcrumbs = sector.getNombreSector() + breadcrumbs;

        ((TextView) (findViewById(R.id.tv_breadcrumbs))).setText(breadcrumbs);

    }

    private void loadTipoEvento() {
        // The type block is filled only when the event has a type; its name and icon use the
        // type's color and tag icon. The block is disabled so it acts as a plain label, and its
        // separator line is hidden.
        if (evento.getTipoEvento() != null) {
            TextView tv_evento = (TextView) findViewById(R.id.tv_tipo_evento);
            tv_evento.setText(evento.getTipoEvento().getNombre());
            tv_evento.setTextColor(evento.getTipoEvento().getColor() + 0xFF000000);
            UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.iv_tipo_evento), "file:///" + GestorTagIcons.getInstance(this).getURLImagenWithID(this, evento.getTipoEvento().getTagIconId()), true, null);

            findViewById(R.id.mod_tipo_evento).setVisibility(View.VISIBLE);
            findViewById(R.id.mod_tipo_evento).setEnabled(false);
            findViewById(R.id.linea_tipo_evento).setVisibility(View.GONE);
        }
    }

    /**
     * Start and end hours are minutes since midnight: 570 gives 570/60 = 9 hours and 570%60 = 30
     * minutes, shown as "09:30". The line reads like "dd/MM/yyyy - 09:30 - 11:00 h.".
     */
    private void loadHorarios() {
        // This local fecha string hides the field, so this.fecha is used to reach the millisecond
        // value.
        String fecha = UtilDate.getTextFromDateWithFormat(new Date(this.fecha), "dd/MM/yyyy", this);
        int horaEntera = evento.getHoraInicial();
        int minutos = horaEntera % 60;
        int horas = horaEntera / 60;

        String horaInicial = String.format("%02d:%02d", horas, minutos);

        int horaFinalEntera = evento.getHoraFinal();
        int minutosFinales = horaFinalEntera % 60;
        int horasFinales = horaFinalEntera / 60;
        String horaFinal = String.format("%02d:%02d", horasFinales, minutosFinales);

        String horarios = fecha + " - " + horaInicial + " - " + horaFinal + " h.";

        ((TextView) findViewById(R.id.tv_horarios)).setText(horarios);

        findViewById(R.id.mod_horarios).setVisibility(View.VISIBLE);
        findViewById(R.id.linea_horarios).setVisibility(View.GONE);
        findViewById(R.id.mod_horarios).setEnabled(false);
    }

    /**
     * Wraps the event body in a full HTML page with a bundled font, justified text and the app's
     * text color; an empty body leaves the block as the layout has it.
     */
    private void loadHTML() {
        String html = evento.getCuerpo();

        if (!html.equals("")) {
            // Masking drops the alpha byte so the value can be written as a CSS hex color, e.g.
            // 0xFF333333 becomes 0x333333 and then "#333333".
            int primary_color = getResources().getColor(R.color.text_normal_color) & 0x00ffffff;
            String hexColor = "#" + Integer.toHexString(primary_color);

            String cuerpoEntero = " <html>  <head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /> " +
                    "<style type=\"text/css\">@font-face {\tfont-family: MyFont;\tsrc: url('file:///android_asset/ARIAL.TTF');}body {font-family: MyFont;" +
                    "font-size: medium;text-align: justify;color: " + hexColor + ";}</style></head>  <body> " +
                    html + "  </body>   </html> ";

            WebView wv = (WebView) findViewById(R.id.wv_html);
            wv.getSettings().setJavaScriptEnabled(true);
            // A transparent background lets the layout's background show through the page.
            wv.setBackgroundColor(0x00000000);
            // No base URL is given; the font is reached through an absolute file URL into the
            // app's assets.
            wv.loadDataWithBaseURL(null, cuerpoEntero, "text/html", "utf-8", null);

            findViewById(R.id.mod_html).setVisibility(View.VISIBLE);
        }
    }

    private void loadUbicacion() {
        // The location block is always shown with the event's location name.
        findViewById(R.id.mod_ficha_local).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_ficha_local)).setText(evento.getNombreUbicacion());

        findViewById(R.id.mod_ficha_local).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Este metodo que aqui aparece es el que se llama cuando pulsan
                // sobre una ubicacion solo.

                Intent i;
                // The online or offline detail screen is chosen when tapped, following the current
                // configuration.
                if (GestorConfiguracion.getInstance(EventoDetalleActivity.this).isOnline()) {
                    i = new Intent(EventoDetalleActivity.this, NuevaUbicacionDetalleActivity.class);
                } else {
                    i = new Intent(EventoDetalleActivity.this, NuevaUbicacionDetalleOfflineActivity.class);
                }
                // CLEAR_TOP reuses an existing instance of that detail screen in the task and
                // clears the activities above it.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("ubicacionId", evento.getUbicacionId());
                // The sector sent is looked up from the event's own sector id, not taken from
                // sectorPadre.
                i.putExtra("sector", GestorSectores.getInstance(EventoDetalleActivity.this).getSectorWithId(EventoDetalleActivity.this, "" + evento.getSectorId()));
                startActivity(i);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });
    }
}
