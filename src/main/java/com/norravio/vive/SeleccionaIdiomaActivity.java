/*
 * Downloads the languages of the area given in "area", lists them with the current language
 * marked, and returns the tapped one. The download starts in onCreate, and the list is built in
 * idiomas(), the listener method. SeleccionaAreaActivity opens this screen with request 6 and
 * reads "idioma" when the result code is 1. Closing without a tap, either through back or through
 * the no-connection dialog, sets no result, so the caller's check for 1 fails and nothing changes.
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

import com.norravio.vive.adapter.IdiomasAdapter;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.custom.TextView;
import com.norravio.vive.models.Area;
import com.norravio.vive.models.Idioma;
import com.norravio.vive.models.Pais;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.ws.DescargaPaises;
import com.norravio.vive.ws.IdiomasListener;

import java.util.ArrayList;

/**
 * Selección del idioma del area recibida en "area" (del pais "pais"). Los idiomas se descargan,
 * porque el area que guardan las preferencias no trae su lista. Devuelve resultado 1 con "idioma".
 */
public class SeleccionaIdiomaActivity extends BaseActivity implements IdiomasListener {

    /**
     * Created in idiomas(); the row click handler reads rows from it.
     */
    private IdiomasAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selecciona_new);
        // Kept only as locals for the download; on recreation they are read from the intent again.
        Pais pais = getIntent().getParcelableExtra("pais");
        Area area = getIntent().getParcelableExtra("area");

        // Enviamos a Google Analitics que hemos entrado en la pantalla
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), this.getString(R.string.idioma));

        TextView tvNavTitle = findViewById(R.id.nav_top_title);
        tvNavTitle.setText(getString(R.string.idioma));
        tvNavTitle.setTextColor(getResources().getColor(R.color.azul_botones));
        ImageView ivBack = findViewById(R.id.nav_iv_back);
        ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));

        ImageView imageHeader = findViewById(R.id.nav_top_image);
        imageHeader.setImageResource(R.drawable.ic_conf_idioma);

        TextView tvSubTitle = findViewById(R.id.tv_selecciona_subtitle);
        tvSubTitle.setText(getString(R.string.selecciona_idioma));

        // Nos descargamos la lista de idiomas del area
        if (UtilConexion.checkConexion(this)) {
            findViewById(R.id.cargando).setVisibility(View.VISIBLE);
            // The activity itself is passed in, and idiomas() is its listener method.
            new DescargaPaises(this, this, pais, area).execute();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(SeleccionaIdiomaActivity.this);
            b.setTitle(getString(R.string.app_name));
            b.setMessage(getString(R.string.necesitas_conexion_datos));
            b.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Finishing without setResult leaves the default cancelled result.
                    finish();
                }
            });
            b.setCancelable(false);
            b.create().show();
        }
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
    public void idiomas(ArrayList<Idioma> idiomas) {
        findViewById(R.id.cargando).setVisibility(View.GONE);
        // The count and flag are updated only for a non-empty list, so an empty one leaves the
        // stored values as they were.
        if (idiomas.size() > 0) {
            GestorIdiomas.getInstance(this).setNumIdiomas(this, idiomas.size());
            GestorIdiomas.getInstance(this).tenemosNuevosIdiomas(this, false);
        }

        ListView listView = findViewById(R.id.lv_paises);
        // Seleccionamos el idioma actual
        adapter = new IdiomasAdapter(this, idiomas, GestorIdiomas.getInstance(this).getIdiomaActual());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Idioma idioma = (Idioma) adapter.getItem(position);
                // The row is marked before the screen closes.
                adapter.setIdiomaSeleccionado(idioma);
                Intent intent = new Intent();
                intent.putExtra("idioma", idioma);
                // Result code 1 is the value the caller checks for request 6.
                setResult(1, intent);
                finish();
                overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
            }
        });
    }
}
