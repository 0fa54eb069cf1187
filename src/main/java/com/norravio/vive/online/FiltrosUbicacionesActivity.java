/*
 * Lets the user pick filter tags for a sector's characteristics and returns the choice to the
 * caller as an activity result. The sector and any earlier characteristics come from the launching
 * intent or from saved state. When no list is available, it is downloaded and delivered to
 * caracteristicas(), which also redraws the list after every change. Tapping a row opens a
 * multi-choice dialog over that characteristic's tags, and the tag objects are edited in place.
 * The list returned with result code 0 therefore carries the selections, code 2 means show
 * everything, and code 1 means back.
 */
package com.norravio.vive.online;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.tappx.TAPPXAdBanner;
import com.norravio.vive.BaseActivity;
import com.norravio.vive.R;
import com.norravio.vive.ViveApplication;
import com.norravio.vive.adapter.CaracteristicasAdapter;
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Tag;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.DescargaCaracteristicas;

import java.util.ArrayList;

public class FiltrosUbicacionesActivity extends BaseActivity implements DescargaCaracteristicas.CaracteristicasDescargadasListener {
    private final static String TAG = FiltrosUbicacionesActivity.class.getSimpleName();
    private Sectores sectorPadre;

    /**
     * Null until the characteristics arrive from the intent, saved state or the download. Every
     * handler that reads it must allow for that, as the clear-tags handler does.
     */
    private ArrayList<Caracteristica> caracteristicas;
    /**
     * Sector color with its top (alpha) byte lowered by one. It is set in onCreate before any
     * adapter is built, because each adapter takes it.
     */
    private int colorSector;

    /**
     * Ad banner paused, resumed and destroyed in step with the activity's lifecycle callbacks
     * below.
     */
    private PublisherAdView adBanner = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtros_ubicaciones);

        // A fresh start reads the intent, and a recreation reads what onSaveInstanceState stored,
        // so tag choices survive rotation. A saved null list leads to a new download below.
        if (savedInstanceState == null) {
            sectorPadre = getIntent().getParcelableExtra("sector");
            if (getIntent().hasExtra("caracteristicas")) {
                caracteristicas = getIntent().getParcelableArrayListExtra("caracteristicas");
            }
        }
        else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            caracteristicas = savedInstanceState.getParcelableArrayList("caracteristicas");
        }

        // Anuncios

        adBanner = TAPPXAdBanner.ConfigureAndShowInLinearLayoutAtFirst(this, R.id.taapx_ad_ubicaciones, adBanner, "/000000000/ad-unit-placeholder");

        // Analytics
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), "Filtros");

        // Subtracting 0x01000000 changes only the alpha byte and leaves the RGB part untouched:
        // 0xFF336699 becomes 0xFE336699.
        colorSector = sectorPadre.getColor() - 0x01000000;
        findViewById(R.id.nav_top_container).setBackgroundColor(colorSector);
        ((TextView)findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this,  (ImageView)findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        // With no list yet, the spinner is shown and the characteristics are fetched by sector id.
        // The listener callback caracteristicas() hides the spinner again.
        if (caracteristicas == null) {
            findViewById(R.id.cargando).setVisibility(View.VISIBLE);
            // Descarga de caracteristicas
            DescargaCaracteristicas descargaCaracteristicas = new DescargaCaracteristicas(this, this);
            descargaCaracteristicas.execute(sectorPadre.getSectorID());
        }
        else {
            caracteristicas(caracteristicas);
        }

        findViewById(R.id.b_ver_resultados).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                // The dialogs changed the tag objects inside this list, so it carries the user's
                // selections back to the caller.
                result.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                // Result code 0 with data means apply these filters. ListadoActivity also requires
                // non-null data, since 0 is the platform's RESULT_CANCELED value.
                setResult(0, result);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);

            }
        });

        findViewById(R.id.b_ver_todos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 2 tells the caller to drop all filters and reload without them.
                setResult(2);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
            }
        });

        findViewById(R.id.b_limpiar_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to clear while the download is still pending.
                if(caracteristicas==null)
                    return;
                for (Caracteristica c : caracteristicas) {
                    for (Tag t : c.getTags()) {
                        t.setSeleccionad(false);
                    }
                }
                // Rebuilds the list so the cleared state shows. The cleared tags reach the caller
                // only when the results button is pressed.
                caracteristicas(caracteristicas);
            }
        });
    }

    @Override
    protected void onResume() {
        TAPPXAdBanner.Resume(adBanner);
        super.onResume();
    }

    @Override
    protected void onPause() {
        TAPPXAdBanner.Pause(adBanner);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        TAPPXAdBanner.Destroy(adBanner);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putParcelableArrayList("caracteristicas", caracteristicas);

        super.onSaveInstanceState(outState);
    }

    /**
     * Serves both as the download callback and as the redraw entry point. It hides the spinner,
     * stores the list as the activity's state and builds a fresh adapter in the sector color. Row
     * clicks are bound here because the list is only filled from this point.
     */
    @Override
    public void caracteristicas(final ArrayList<Caracteristica> caracteristicas) {
        findViewById(R.id.cargando).setVisibility(View.GONE);
        this.caracteristicas = caracteristicas;
        final ListView lv = (ListView)findViewById(R.id.lv_filtros);
        CaracteristicasAdapter adapter = new CaracteristicasAdapter(this, colorSector, caracteristicas);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads from the list's current adapter, because each dialog confirmation replaces
                // it.
                final Caracteristica seleccionada = (Caracteristica) ((CaracteristicasAdapter)lv.getAdapter()).getItem(position);

                final ArrayList<Tag> tags = seleccionada.getTags();

                // Parallel arrays: items[i] labels tags.get(i), and iChecked[i] starts as that
                // tag's current selection, so index i maps one dialog row to one tag.
                final CharSequence [] items = new CharSequence[tags.size()];
                final boolean[] iChecked = new boolean[tags.size()];

                for (int i = 0; i < tags.size(); i++) {
                    items[i] = (tags.get(i).getTag());
                    iChecked[i] = tags.get(i).isSeleccionado();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(FiltrosUbicacionesActivity.this);

                builder.setTitle(getString(R.string.filtro_title) + " " + seleccionada.getNombre());

                builder.setPositiveButton(getString(R.string.filtrar), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only the positive button copies the dialog's checks to the tags;
                        // dismissing the dialog leaves them unchanged. For example, with tags A
                        // and B where only A is selected, ticking B and tapping filter leaves both
                        // selected.
                        for (int i = 0; i < tags.size(); i++) {
                            tags.get(i).setSeleccionad(iChecked[i]);
                        }

                        CaracteristicasAdapter adapter = new CaracteristicasAdapter(FiltrosUbicacionesActivity.this, colorSector, caracteristicas);
                        lv.setAdapter(adapter);
                    }

                });

                builder.setMultiChoiceItems(items, iChecked, new DialogInterface.OnMultiChoiceClickListener() {

                    public void onClick(DialogInterface dialogInterface, int item, boolean state) {
                        Log.i(TAG, "Opcion elegida: " + items[item] + " id: " + item);
                        // Each toggle is recorded only in the scratch array until the positive
                        // button is pressed.
                        iChecked[item] = state;

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();

            }

        });
    }

    /**
     * Back control in the top bar, routed through onBackPressed so the result code and exit
     * animation are the same as the system back key.
     */
    public void atras (View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Result 1 means back with no change; the caller keeps its current filters.
        setResult(1);
        super.onBackPressed();

        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }


}
