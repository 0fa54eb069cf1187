/*
 * Shows the filter tags of one sector, loaded from the local database, and returns the user's
 * ticks to the calling activity. onCreate restores the sector and an optional Caracteristica list
 * from the intent or saved state, colours the header, and either calls cargarCaracteristicas or
 * reuses the list. cargarCaracteristicas builds one Caracteristica per cursor row with its tags
 * attached and passes the result to caracteristicas, which binds a multi-choice ListView where
 * taps flip each Tag's flag in place. The buttons and back finish with result codes 0 (with the
 * list), 2 and 1.
 */
package com.norravio.vive.offline;

import android.content.Intent;
import android.database.Cursor;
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
import com.norravio.vive.adapter.TagAdapter;
import com.norravio.vive.bbdd.GestorCaracteristicas;
import com.norravio.vive.bbdd.GestorTags;
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Tag;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

public class FiltrosTransporteOfflineActivity extends BaseActivity {
    private final static String TAG = FiltrosTransporteOfflineActivity.class.getSimpleName();

    /**
     * Holds the Caracteristica objects whose Tags carry the selections; caracteristicas() replaces
     * it.
     */
    private ArrayList<Caracteristica> caracteristicas;
    private Sectores sectorPadre;
    private int colorSector;

    private PublisherAdView adBanner = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtros_ubicaciones);

        // A recreation reads the "sectorPadre" key written by onSaveInstanceState rather than the
        // intent's "sector" extra.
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
        UtilAnalytics.sendScreen(((ViveApplication)getApplication()), "Filtros Transporte");

        // Subtracting 16777216 (1 << 24) lowers the colour int's top byte by one, e.g. 0xFF0080C0
        // becomes 0xFE0080C0.
        colorSector = sectorPadre.getColor() - 16777216;
        findViewById(R.id.nav_top_container).setBackgroundColor(colorSector);
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        // A list from the intent or saved state is reused as it is; only a missing one triggers
        // the database load.
        if (caracteristicas == null) {
            findViewById(R.id.cargando).setVisibility(View.VISIBLE);
            cargarCaracteristicas();
        } else {
            caracteristicas(caracteristicas);
        }

        findViewById(R.id.b_ver_resultados).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Result code 0 returns every Caracteristica, not just the displayed one, together
                // with its Tags' selection flags.
                intent.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                setResult(0, intent);
                finish();
            }
        });

        findViewById(R.id.b_ver_todos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 2 sets no intent data; unlike back, neither button here plays the
                // slide-out animation.
                setResult(2);
                finish();
            }
        });

        findViewById(R.id.b_limpiar_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing reaches the tags of every Caracteristica, including those not shown,
                // then rebinds so the rows redraw unticked.
                if (caracteristicas == null) return;
                for (Caracteristica c : caracteristicas) {
                    for (Tag t : c.getTags()) {
                        t.setSeleccionad(false);
                    }
                }
                caracteristicas(caracteristicas);
            }
        });
    }


    @Override
    protected void onResume() {
        // The banner follows the activity's resume, pause and destroy.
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
        // Saving the list lets a recreated activity skip cargarCaracteristicas.
        outState.putParcelable("sectorPadre", sectorPadre);
        outState.putParcelableArrayList("caracteristicas", caracteristicas);
        super.onSaveInstanceState(outState);
    }


    /**
     * Reads the sector's Caracteristica rows and attaches to each the tags GestorTags returns for
     * its _ID, so there is one tag query per row; the result is then bound through
     * caracteristicas.
     */
    public void cargarCaracteristicas() {
        ArrayList<Caracteristica> caracteristicas = new ArrayList<>();

        try {
            Cursor query = GestorCaracteristicas.getInstance(this).getCaracteristicasFromSector(sectorPadre.getSectorID());

            while (query.moveToNext()) {
                // Columns are looked up by name on every row; a name missing from the cursor gives
                // index -1.
                int _ID = query.getInt(query.getColumnIndex(GestorCaracteristicas.TCaracteristicas._ID));
                String nombre = query.getString(query.getColumnIndex(GestorCaracteristicas.TCaracteristicas.NOMBRE));
                int sectorID = query.getInt(query.getColumnIndex(GestorCaracteristicas.TCaracteristicas.SECTOR_ID));
                int orden = query.getInt(query.getColumnIndex(GestorCaracteristicas.TCaracteristicas.ORDEN));
                int hacerAnd = query.getInt(query.getColumnIndex(GestorCaracteristicas.TCaracteristicas.HACER_AND));
                ArrayList<Tag> tags = GestorTags.getInstance(this).getAllTagsFromCaracteristicaId(_ID);
                Caracteristica caracteristica = new Caracteristica(_ID, nombre, sectorID, orden, hacerAnd);
                caracteristica.setTags(tags);
                caracteristicas.add(caracteristica);
            }
            query.close();

        } catch (Exception e) {
            // On an error the rows read so far are still passed on, and an empty list yields an
            // empty ListView.
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        caracteristicas(caracteristicas);
    }

    /**
     * The first Caracteristica supplies the adapter's tags; with none the list is empty. The rest
     * are only kept so they are saved and returned.
     */
    public void caracteristicas(ArrayList<Caracteristica> caracteristicas) {

        findViewById(R.id.cargando).setVisibility(View.GONE);
        this.caracteristicas = caracteristicas;

        final ListView lv = (ListView) findViewById(R.id.lv_filtros);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // A fresh adapter is built on every call, which is how clearing refreshes the rows.
        final TagAdapter adapter = new TagAdapter(this, colorSector, caracteristicas.isEmpty() ? new ArrayList<Tag>() : caracteristicas.get(0).getTags());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, int position, long id) {
                // The tap flips the flag on the Tag object inside the first Caracteristica, so the
                // change travels with the list that is saved and returned.
                Tag c = (Tag) adapter.getItem(position);
                c.setSeleccionad(!c.isSeleccionado());
                adapter.notifyDataSetChanged();
            }
        });

    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Result code 1 must be set before super finishes the activity, or the caller would not
        // receive it.
        setResult(1);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }
}
