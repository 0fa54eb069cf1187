package com.norravio.vive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norravio.vive.adapter.AreasAdapter;
import com.norravio.vive.adapter.AreasMultipleAdapter;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.custom.TextView;
import com.norravio.vive.models.Area;
import com.norravio.vive.models.Idioma;
import com.norravio.vive.models.Pais;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.ws.AreasListener;
import com.norravio.vive.ws.DescargaPaises;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Selección de area del pais recibido en "pais". Las areas se descargan siempre, porque el pais
 * que guardan las preferencias no trae su lista de areas.
 * Selección simple: devuelve resultado 1 con "area" e "idioma".
 * Selección multiple ("seleccion_multiple"): devuelve resultado 1 con la lista "areas".
 */
public class SeleccionaAreaActivity extends BaseActivity implements AreasListener {

    private Pais pais;
    private boolean seleccionMultiple;
    // Selección simple: area pulsada, pendiente de idioma
    private Area areaSeleccionada;
    // Selección multiple: areas marcadas (el adapter la modifica en el sitio)
    private ArrayList<Area> seleccionadas;
    private AreasAdapter adapter;
    private AreasMultipleAdapter adapterMultiple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pais = getIntent().getParcelableExtra("pais");
        seleccionMultiple = getIntent().getBooleanExtra("seleccion_multiple", false);
        if (savedInstanceState != null) {
            areaSeleccionada = savedInstanceState.getParcelable("area");
            seleccionadas = savedInstanceState.getParcelableArrayList("areas");
        }

        if (seleccionMultiple) {
            setContentView(R.layout.activity_selecciona_multiple);
        } else {
            setContentView(R.layout.activity_selecciona_new);
        }
        // Enviamos a Google Analitics que hemos entrado en la pantalla
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), this.getString(R.string.zona));

        TextView tvNavTitle = findViewById(R.id.nav_top_title);
        tvNavTitle.setText(getString(R.string.zona));
        tvNavTitle.setTextColor(getResources().getColor(R.color.azul_botones));
        ImageView ivBack = findViewById(R.id.nav_iv_back);
        ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));

        ImageView imageHeader = findViewById(R.id.nav_top_image);
        imageHeader.setImageResource(R.drawable.ic_conf_zona);

        TextView tvSubTitle = findViewById(R.id.tv_selecciona_subtitle);
        if (seleccionMultiple) {
            tvSubTitle.setText(getString(R.string.selecciona_areas));
            findViewById(R.id.b_confirmar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    devolverAreas();
                }
            });
        } else {
            tvSubTitle.setText(getString(R.string.selecciona_area));
        }

        // Nos descargamos la lista de areas del pais
        if (UtilConexion.checkConexion(this)) {
            findViewById(R.id.cargando).setVisibility(View.VISIBLE);
            new DescargaPaises(this, this, pais).execute();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(SeleccionaAreaActivity.this);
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
        // The tapped area is needed when the language screen answers; the marked areas survive
        // recreation so the new download does not reset them to the caller's list.
        outState.putParcelable("area", areaSeleccionada);
        outState.putParcelableArrayList("areas", seleccionadas);
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // In multiple choice going back also confirms, once the list is shown.
        if (seleccionMultiple && adapterMultiple != null) {
            setResult(1, new Intent().putParcelableArrayListExtra("areas", seleccionadas));
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    @Override
    public void areas(ArrayList<Area> areas) {
        findViewById(R.id.cargando).setVisibility(View.GONE);
        if (areas.size() > 0) {
            GestorAreas.getInstance(this).setNumAreas(this, areas.size());
            GestorAreas.getInstance(this).tenemosNuevasAreas(this, false);
        }

        ListView listView = findViewById(R.id.lv_paises);
        if (seleccionMultiple) {
            // A failed download gives an empty list: nothing can be confirmed then, so leaving
            // does not replace the caller's selection with an empty one.
            if (areas.isEmpty()) {
                return;
            }
            if (seleccionadas == null) {
                seleccionadas = areasDeIds(areas, getIntent().getStringExtra("seleccion_multiple_seleccionadas"));
            }
            adapterMultiple = new AreasMultipleAdapter(this, areas, seleccionadas);
            listView.setAdapter(adapterMultiple);
            // Confirming is possible only once the list (and so the selection) exists.
            findViewById(R.id.b_confirmar).setEnabled(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    adapterMultiple.addAreaSeleccionada((Area) adapterMultiple.getItem(position));
                }
            });
        } else {
            // Seleccionamos el area actual
            adapter = new AreasAdapter(this, areas, GestorAreas.getInstance(this).getAreaActual());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    areaSeleccionada = (Area) adapter.getItem(position);
                    adapter.setAreaSeleccionada(areaSeleccionada);
                    // With a single language there is nothing to choose; it is the count that
                    // the language screen would have stored.
                    if (areaSeleccionada.getIdiomas().size() == 1) {
                        GestorIdiomas.getInstance(SeleccionaAreaActivity.this).setNumIdiomas(SeleccionaAreaActivity.this, 1);
                        devolverArea(areaSeleccionada.getIdiomas().get(0));
                    } else {
                        Intent i = new Intent(SeleccionaAreaActivity.this, SeleccionaIdiomaActivity.class);
                        i.putExtra("pais", pais);
                        i.putExtra("area", areaSeleccionada);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(i, 6);
                        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_fade_out);
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && resultCode == 1) {
            Idioma idioma = data.getParcelableExtra("idioma");
            devolverArea(idioma);
        }
    }

    private void devolverArea(Idioma idioma) {
        Intent intent = new Intent();
        intent.putExtra("area", areaSeleccionada);
        intent.putExtra("idioma", idioma);
        setResult(1, intent);
        finish();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    private void devolverAreas() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("areas", seleccionadas);
        setResult(1, intent);
        finish();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    /**
     * The downloaded areas whose ids appear in the JSON array text (ids as numbers or numeric
     * strings, e.g. "[3,7]" or "[\"3\"]"). Null text gives an empty selection.
     */
    private ArrayList<Area> areasDeIds(ArrayList<Area> areas, String idsJson) {
        ArrayList<Area> result = new ArrayList<>();
        if (idsJson == null) {
            return result;
        }
        try {
            JSONArray ids = new JSONArray(idsJson);
            for (Area area : areas) {
                for (int i = 0; i < ids.length(); i++) {
                    if (ids.optInt(i, -1) == area.getId()) {
                        result.add(area);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
