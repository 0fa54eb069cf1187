/*
 * Lets the user choose, from the sectors stored on the device, which business types to filter by,
 * and returns that choice to the calling activity. onCreate takes the sector and an optional tag
 * list from the intent or from saved state, colours the header, and then either rebuilds the list
 * from the local database or reuses the one it was given. tiposSector binds the list to a
 * ListView, and each tap flips a Tag's selected flag in place. The buttons and the back key finish
 * the activity with distinct result codes: 0 with the list, 2 without it, and 1 on back.
 */
package com.norravio.vive.offline;

import android.content.Intent;
import android.os.Bundle;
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
import com.norravio.vive.adapter.TagAdapter;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.bbdd.GestorUbicaciones;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Tag;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

public class FiltrosCercaDeOfflineActivity extends BaseActivity {


    /**
     * The list that is shown, saved and returned; item taps change its elements' selection flags
     * directly.
     */
    private ArrayList<Tag> caracteristicas;
    private Sectores sectorPadre;
    private int colorSector;

    private PublisherAdView adBanner = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtros_ubicaciones);

        // A fresh start reads the "sector" extra, while a recreation reads the "sectorPadre" key
        // written by onSaveInstanceState, so those keys must stay in step.
        if (savedInstanceState == null) {
            sectorPadre = getIntent().getParcelableExtra("sector");
            if (getIntent().hasExtra("caracteristicas"))
                caracteristicas = getIntent().getParcelableArrayListExtra("caracteristicas");
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
            caracteristicas = savedInstanceState.getParcelableArrayList("caracteristicas");
        }

        adBanner = TAPPXAdBanner.ConfigureAndShowInLinearLayoutAtFirst(this, R.id.taapx_ad_ubicaciones, adBanner, "YOUR_AD_UNIT_ID");
        // Reportar Analytics
        UtilAnalytics.sendScreen(((ViveApplication)getApplication()), "Filtros Que hay cerca de");

        // Subtracting 16777216 (1 << 24) lowers the top byte of the colour int by one, e.g.
        // 0xFF336699 becomes 0xFE336699.
        colorSector = sectorPadre.getColor() - 16777216;
        findViewById(R.id.nav_top_container).setBackgroundColor(colorSector);
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        // The list is rebuilt only when none came from the intent or saved state; each sector from
        // GestorSectores is kept only if GestorUbicaciones reports a location for its atributoId.
        if (caracteristicas == null) {
            ArrayList<Tag> tags = new ArrayList<>();
            findViewById(R.id.cargando).setVisibility(View.VISIBLE);
            ArrayList<Tag> tiposNegocios = GestorSectores.getInstance(this).getAllSectores();

            for (Tag tag : tiposNegocios) {
                // Tags with caracteristicaId SECTOR_ID_PARTICIPANTES_CONCURSOS are dropped before
                // the location lookup, so they are never queried.
                if (tag.getCaracteristicaId() != ConfigurationApp.SECTOR_ID_PARTICIPANTES_CONCURSOS) {
                    if (GestorUbicaciones.getInstance(this).hasUbicacion(tag.getAtributoId())) {
                        tags.add(tag);
                    }
                }
            }
            tiposSector(tags);
        } else {
            tiposSector(caracteristicas);
        }

        // Result code 0 hands back the current list, whose Tags carry the selections made on this
        // screen.
        findViewById(R.id.b_ver_resultados).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                setResult(0, intent);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
            }
        });

        // Result code 2 carries no intent data, so the caller receives no tag list on this path.
        findViewById(R.id.b_ver_todos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
            }
        });

        // Clears every selection, then rebinds through tiposSector so the rows redraw unticked.
        findViewById(R.id.b_limpiar_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (caracteristicas == null) return;
                for (Tag c : caracteristicas) {
                    c.setSeleccionad(false);
                }
                tiposSector(caracteristicas);
            }
        });
    }



    /**
     * The banner is resumed, paused and destroyed in step with the activity.
     */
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
        // Saving the list lets a recreated activity skip the database rebuild in onCreate.
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putParcelableArrayList("caracteristicas", caracteristicas);
        super.onSaveInstanceState(outState);
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Result code 1 marks leaving by back or through atras; it must be set before super
        // finishes the activity, or the caller would not receive it.
        setResult(1);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    /**
     * Hides the loading indicator, makes tipos the current list and binds a new TagAdapter to it;
     * onCreate and the clear button both go through here.
     */
    public void tiposSector(ArrayList<Tag> tipos) {

        findViewById(R.id.cargando).setVisibility(View.GONE);

        this.caracteristicas = tipos;

        final ListView lv = (ListView) findViewById(R.id.lv_filtros);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        final TagAdapter adapter = new TagAdapter(this, colorSector, tipos);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, int position, long id) {
                // Selection lives in the Tag itself rather than in the ListView's checked
                // positions, so the flip shows up in the list that is saved and returned;
                // notifyDataSetChanged then redraws the rows.
                Tag c = (Tag) adapter.getItem(position);
                c.setSeleccionad(!c.isSeleccionado());
                adapter.notifyDataSetChanged();
            }
        });
    }

}
