/*
 * Shows the list of countries downloaded from the network, lets the user pick one, and opens area
 * selection for a result that carries the chosen area and language. DescargaPaises calls back into
 * paises(), which fills the list; a tap stores the country in paisSeleccionado and starts
 * SeleccionaAreaActivity with request code 5. onActivityResult then follows the back flag. Without
 * it, the country, area and language are saved as current and the splash screen restarts. With it,
 * the three values go back to the caller instead.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norravio.vive.adapter.PaisesAdapter;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.custom.TextView;
import com.norravio.vive.models.Area;
import com.norravio.vive.models.Idioma;
import com.norravio.vive.models.Pais;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.ws.DescargaPaises;
import com.norravio.vive.ws.PaisesListener;

import java.util.ArrayList;

/**
 * Activity encargada de la selección de Pais y Area
 *
 */
public class SeleccionaPaisActivity extends BaseActivity implements PaisesListener {

    /**
     * Starts as the manager's current country once the list arrives and is replaced on each tap;
     * saved in the bundle so it is still set when the area result comes back after recreation.
     */
    private Pais paisSeleccionado;
    private PaisesAdapter adapter;
    /**
     * True when the caller waits for a result, so nothing is persisted here; false for the
     * first-time setup flow, where the arrow is hidden.
     */
    private boolean back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecciona_new);
        // On a fresh start the flag comes from the launching intent; after recreation both fields
        // come from the saved bundle.
        if (savedInstanceState == null) {
            back = getIntent().getBooleanExtra("back", false);
        } else {
            back = savedInstanceState.getBoolean("back");
            paisSeleccionado = savedInstanceState.getParcelable("pais");
        }
        // Enviamos a Google Analitics que hemos entrado en la pantalla
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), this.getString(R.string.pais));

        TextView tvNavTitle = findViewById(R.id.nav_top_title);
        tvNavTitle.setText(getString(R.string.pais));
        tvNavTitle.setTextColor(getResources().getColor(R.color.azul_botones));
        ImageView ivBack = findViewById(R.id.nav_iv_back);
        // INVISIBLE rather than GONE keeps the arrow's space in the top bar.
        if (!back) {
            ivBack.setVisibility(View.INVISIBLE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));
        }

        ImageView imageHeader = findViewById(R.id.nav_top_image);
        imageHeader.setImageResource(R.drawable.ic_conf_pais);

        TextView tvSubTitle = findViewById(R.id.tv_selecciona_subtitle);
        tvSubTitle.setText(getString(R.string.selecciona_pais));


        // Nos descargamos la lista de paises
        if (UtilConexion.checkConexion(this)) {
            findViewById(R.id.cargando).setVisibility(View.VISIBLE);
            // This activity is passed as the listener, so paises() runs with the downloaded list.
            new DescargaPaises(this, this).execute();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(SeleccionaPaisActivity.this);
            b.setTitle(getString(R.string.app_name));
            b.setMessage(getString(R.string.necesitas_conexion_datos));
            b.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            b.setCancelable(false);
            b.create().show();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("back", back);
        outState.putParcelable("pais", paisSeleccionado);
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    @Override
    public void paises(ArrayList<Pais> paises) {
        // The spinner is hidden whatever the list holds.
        findViewById(R.id.cargando).setVisibility(View.GONE);
        GestorAreas.getInstance(this).setPaises(paises);
        // An empty list is still stored, but the saved count and the new-countries flag are only
        // updated when at least one country arrived.
        if (paises.size() > 0) {
            GestorAreas.getInstance(SeleccionaPaisActivity.this).setNumPaises(this, paises.size());
            GestorAreas.getInstance(SeleccionaPaisActivity.this).tenemosNuevosPaises(this, false);
        }

        // Cargamos la lista de paises
        ListView listView = findViewById(R.id.lv_paises);
        // Seleccionamos el pais actual
        paisSeleccionado = GestorAreas.getInstance(SeleccionaPaisActivity.this).getPaisActual();
        // The adapter reads the list back from the manager rather than using the parameter
        // directly.
        adapter = new PaisesAdapter(this, GestorAreas.getInstance(this).getPaises(), paisSeleccionado);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                paisSeleccionado = (Pais) adapter.getItem(position);
                adapter.setPaisSeleccionado(paisSeleccionado);
                Intent i = new Intent(SeleccionaPaisActivity.this, SeleccionaAreaActivity.class);
                i.putExtra("pais", paisSeleccionado);
                // Request code 5 is the one onActivityResult checks; any other code is ignored
                // there.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 5);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is the only one handled; any other result, such as leaving the area screen
        // with back, keeps this screen open. When the code is 1, data is expected to carry extras.
        if (requestCode == 5 && resultCode == 1) {
            Area area = data.getExtras().getParcelable("area");
            Idioma idioma = data.getExtras().getParcelable("idioma");
            // The three values are written to preferences before SplashActivity starts, so it
            // finds a current country and area and goes on to the downloads.
            if (!back) {
                // Ponemos el pais actual (en preferencias)
                GestorAreas.getInstance(SeleccionaPaisActivity.this).setPaisActual(this, paisSeleccionado);
                // Ponemos el nuevo area en preferencias
                GestorAreas.getInstance(SeleccionaPaisActivity.this).setAreaActual(this, area);
                // Ponemos el idioma actual (en preferencias)
                GestorIdiomas.getInstance(SeleccionaPaisActivity.this).setIdiomaActual(this, idioma);
                Intent intent = new Intent(SeleccionaPaisActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            } else {
                // The same result code 1 is passed on, so the caller can use the same check.
                Intent intent = new Intent();
                intent.putExtra("pais", paisSeleccionado);
                intent.putExtra("area", area);
                intent.putExtra("idioma", idioma);
                setResult(1, intent);
                finish();
            }
        }
    }


}
