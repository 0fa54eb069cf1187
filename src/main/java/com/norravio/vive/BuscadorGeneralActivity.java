/*
 * Shows the results of a free-text search over locations. onCreate reads the query, styles the
 * header, loads the ad banner, wires the map button and the list, and then asks the base activity
 * for GPS coordinates. When onCurrentLocation delivers a fix, or null, a BusquedaGeneralAsync runs
 * the query, adding latitude and longitude as extra string arguments when a fix exists. The task
 * reports back through resultBusqueda, which switches the ViewFlipper to the list or to the
 * no-result layout and keeps the locations for the map button.
 */
package com.norravio.vive;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norravio.vive.adapter.NewUbicacionesAdapter;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.ws.BusquedaGeneralAsync;

import java.util.ArrayList;

public class BuscadorGeneralActivity extends BaseActivity implements BusquedaGeneralAsync.BusquedaListener {


    public static final String EXTRA_BUSQUEDA = "busqeuda";
    private String busqueda;
    private static final String TAG = BuscadorGeneralActivity.class.getSimpleName();
    private ViewFlipper viewFlipper;
    private NewUbicacionesAdapter adapter;
    /**
     * Holds the locations of the last non-empty result; the map button hands this list to the map
     * screen.
     */
    private ArrayList<Ubicacion> arrayUbicaciones;
    private ListView listView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buscador_general);

        // Both the intent extra and the saved bundle use the EXTRA_BUSQUEDA key, so the query
        // survives recreation.
        if (savedInstanceState == null)
            busqueda = getIntent().getStringExtra(EXTRA_BUSQUEDA);
        else
            busqueda = savedInstanceState.getString(EXTRA_BUSQUEDA);

        //TOP
        findViewById(R.id.nav_top_container).setBackgroundColor(getResources().getColor(R.color.fondeo_redondeado_off));
        TextView title = ((TextView) findViewById(R.id.nav_top_title));
        title.setText(getString(R.string.buscador));
        title.setTextColor(getResources().getColor(R.color.azul_botones));
        ((ImageView) findViewById(R.id.nav_iv_back)).setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));
        ((ImageView) findViewById(R.id.nav_top_image)).setImageResource(R.drawable.icn_lupa_azul);

        //ANALYTICS
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), "Buscador");

        //ADSENSE
        adView = (AdView) findViewById(R.id.admod_banner_listado);
        // Two registered devices are marked as test devices.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("E4198D72AA49CFCC3EE008FFAD049A8F").
                addTestDevice("66552512C7D756D043B37CDDA2A453DB").build();
        adView.loadAd(adRequest);
        // The banner is shown only after an ad loads and is hidden when loading fails.
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
                super.onAdFailedToLoad(errorCode);
            }
        });

        findViewById(R.id.b_ver_mapa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuscadorGeneralActivity.this, MapaUbicacionesActivity.class);
                intent.putParcelableArrayListExtra("ubicaciones", arrayUbicaciones);
                intent.putExtra("title", getString(R.string.buscador));
                intent.putExtra("icon", R.drawable.icn_lupa_azul);
                // CLEAR_TOP reuses a map screen already in the back stack, and clears the screens
                // above it, instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });

        listView = (ListView) findViewById(R.id.lv_ubicaciones);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Ubicacion item = (Ubicacion) adapter.getItem(position);

                    Intent intent = new Intent(BuscadorGeneralActivity.this, NuevaUbicacionDetalleActivity.class);
                    // The sector is looked up by its id as a string, built by concatenating the
                    // location's numeric sector id with "". If the lookup or the start fails, the
                    // error is logged and no screen opens.
                    intent.putExtra("sector", GestorSectores.getInstance(BuscadorGeneralActivity.this).getSectorWithId(BuscadorGeneralActivity.this, "" + item.getSectorid()));
                    intent.putExtra("ubicacion", item);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                } catch (Exception e) {
                    Log.e(TAG, "Error: " + e.toString());
                    e.printStackTrace();
                }
            }
        });

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper_listado);
        // Starts the location request; the search itself waits for onCurrentLocation.
        quieroCoordenadasGPS(true);
    }

    @Override
    public void onCurrentLocation(Location loc) {
        super.onCurrentLocation(loc);
        BusquedaGeneralAsync busquedaGeneralAsync = new BusquedaGeneralAsync(this, this);
        // Without a fix the task receives only the query, so the search runs without coordinates
        // instead of not running.
        if (loc != null)
            busquedaGeneralAsync.execute(busqueda, loc.getLatitude() + "", loc.getLongitude() + "");
        else
            busquedaGeneralAsync.execute(busqueda);
    }

    /**
     * Saved under the key onCreate reads back.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_BUSQUEDA, busqueda);
        super.onSaveInstanceState(outState);
    }

    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    /**
     * The loading view is hidden in both outcomes. A non-empty result flips to the list and builds
     * a new adapter; an empty one flips to the no-result layout.
     */
    @Override
    public void resultBusqueda(ArrayList<Ubicacion> ubiBuscadas) {
        findViewById(R.id.cargando).setVisibility(View.GONE);
        if (ubiBuscadas.size() > 0) {
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.lv_ubicaciones)));
            arrayUbicaciones = ubiBuscadas;
            adapter = new NewUbicacionesAdapter(this, ubiBuscadas);
            listView.setAdapter(adapter);
        } else {
            // The map and b_ar buttons are disabled because there are no locations to show.
            findViewById(R.id.b_ver_mapa).setEnabled(false);
            findViewById(R.id.b_ar).setEnabled(false);
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.no_result_layout)));
        }
    }
}
