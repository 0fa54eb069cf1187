/*
 * Lets the user narrow a sector's results by ticking tags grouped under each Caracteristica, then
 * returns the choice to the calling activity. onCreate restores the sector and the Caracteristica
 * list from the intent or saved state, colours the header, and either loads the list through
 * cargarCaracteristicas or reuses it. caracteristicas binds one row per Caracteristica. Tapping a
 * row opens a multi-choice dialog over that row's tags, and only the dialog's positive button
 * copies the ticks back onto the Tag objects. The buttons and back finish with result codes 0
 * (with the list), 2 and 1.
 */
package com.norravio.vive.offline;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.norravio.vive.adapter.CaracteristicasAdapter;
import com.norravio.vive.bbdd.GestorCaracteristicas;
import com.norravio.vive.bbdd.GestorTags;
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Tag;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

public class FiltrosUbicacionesOfflineActivity extends BaseActivity {
    private final static String TAG = FiltrosUbicacionesOfflineActivity.class.getSimpleName();

    /**
     * The Caracteristica objects whose Tags hold every selection; this same list is bound, saved
     * and returned.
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
        UtilAnalytics.sendScreen(((ViveApplication)getApplication()), "Filtros");

        // Subtracting 16777216 (1 << 24) lowers the colour int's top byte by one, e.g. 0xFF408020
        // becomes 0xFE408020.
        colorSector = sectorPadre.getColor() - 16777216;
        findViewById(R.id.nav_top_container).setBackgroundColor(colorSector);
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);

        // Only a missing list triggers the database load; a list passed in or restored is shown as
        // it is.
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
                // Result code 0 returns the whole list with the selections applied through the
                // dialogs.
                intent.putParcelableArrayListExtra("caracteristicas", caracteristicas);
                setResult(0, intent);
                finish();
            }
        });

        findViewById(R.id.b_ver_todos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 2 sets no intent data and, as with code 0, no exit animation is
                // played.
                setResult(2);
                finish();
            }
        });

        findViewById(R.id.b_limpiar_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticks every tag of every Caracteristica, then rebinds so the rows redraw.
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
     * Builds one Caracteristica per cursor row for the sector, each with the tags GestorTags
     * returns for its _ID, and binds the result through caracteristicas.
     */
    public void cargarCaracteristicas() {
        ArrayList<Caracteristica> caracteristicas = new ArrayList<>();

        try {
            Cursor query = GestorCaracteristicas.getInstance(this).getCaracteristicasFromSector(sectorPadre.getSectorID());

            while (query.moveToNext()) {
                // Columns are looked up by name on every row; a name the cursor lacks gives index
                // -1.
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
            // On an error the rows read before it are still bound, so the screen may show a
            // partial or empty list.
            Log.e(TAG, "Error: " + e.toString());
            e.printStackTrace();
        }

        caracteristicas(caracteristicas);
    }

    /**
     * Binds array to a CaracteristicasAdapter and sets the tap handler; the field and the array
     * captured by the handlers are the same object, so the dialogs edit the stored selections.
     */
    public void caracteristicas(final ArrayList<Caracteristica> array) {

        findViewById(R.id.cargando).setVisibility(View.GONE);
        caracteristicas = array;

        final ListView lv = (ListView) findViewById(R.id.lv_filtros);
        lv.setAdapter(new CaracteristicasAdapter(this, colorSector, array));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, int position, long id) {
                // The adapter is read back from the ListView at tap time, which after a positive
                // click is the newest one.
                Caracteristica caracteristica = (Caracteristica) ((CaracteristicasAdapter) lv.getAdapter()).getItem(position);

                final ArrayList<Tag> tags = caracteristica.getTags();

                // items and iChecked run parallel to tags by index, e.g. tag 2's label sits in
                // items[2] and its tick in iChecked[2].
                final CharSequence[] items = new CharSequence[tags.size()];
                final boolean[] iChecked = new boolean[tags.size()];

                for (int i = 0; i < tags.size(); i++) {
                    items[i] = tags.get(i).getTag();
                    iChecked[i] = tags.get(i).isSeleccionado();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(FiltrosUbicacionesOfflineActivity.this);
                builder.setTitle(getString(R.string.filtro_title) + " " + caracteristica.getNombre());
                // Ticks are copied onto the Tags only here; closing the dialog any other way
                // leaves them unchanged. A new adapter is then set so the rows redraw from the
                // updated Tags.
                builder.setPositiveButton(getString(R.string.filtrar), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < tags.size(); i++) {
                            tags.get(i).setSeleccionad(iChecked[i]);
                        }
                        CaracteristicasAdapter adapter = new CaracteristicasAdapter(FiltrosUbicacionesOfflineActivity.this, colorSector, array);
                        lv.setAdapter(adapter);
                    }
                });
                // The dialog takes iChecked as its initial state, and this listener keeps the
                // array current, because the positive button reads only this array.
                builder.setMultiChoiceItems(items, iChecked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        Log.i(TAG, "Opcion elegida: " + items[which] + " id: " + which);
                        iChecked[which] = isChecked;
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Result code 1 must be set before super finishes the activity, or the caller would not
        // receive it; the slide-out animation is applied afterwards.
        setResult(1);
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }
}
