package com.norravio.vive;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;

/**
 * Modo de uso (online / offline). Resultado 1 cuando cambia el modo o cuando, en offline, se pide
 * instalar la actualización pendiente: el llamante borra entonces los datos descargados y la app
 * vuelve a empezar desde SplashActivity, que descarga los paquetes del modo guardado.
 */
public class OpcionesActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opciones);
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), getString(R.string.modo));

        TextView tvNavTitle = (TextView) findViewById(R.id.nav_top_title);
        tvNavTitle.setText(getString(R.string.modo));
        tvNavTitle.setTextColor(getResources().getColor(R.color.azul_botones));
        ((ImageView) findViewById(R.id.nav_iv_back)).setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));
        ((ImageView) findViewById(R.id.nav_top_image)).setImageResource(R.drawable.ic_conf_modo);

        boolean online = GestorConfiguracion.getInstance(this).isOnline();
        findViewById(R.id.iv_online).setSelected(online);
        findViewById(R.id.iv_offline).setSelected(!online);
        findViewById(R.id.b_online).setOnClickListener(this);
        findViewById(R.id.b_offline).setOnClickListener(this);

        if (!online && ConfigurationApp.getOfflineTenemosActualizacion(this)) {
            findViewById(R.id.ll_actualizacion).setVisibility(View.VISIBLE);
            findViewById(R.id.b_actualizar).setOnClickListener(this);
        }
    }

    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    @Override
    public void onClick(View view) {
        boolean online = GestorConfiguracion.getInstance(this).isOnline();
        switch (view.getId()) {
            case R.id.b_online:
                if (!online) {
                    cambiarModo(true);
                }
                break;
            case R.id.b_offline:
                if (online) {
                    cambiarModo(false);
                }
                break;
            case R.id.b_actualizar:
                // The packages are downloaded again on restart, so a connection is needed.
                if (UtilConexion.checkConexion(this)) {
                    terminar();
                } else {
                    mostrarSinConexion();
                }
                break;
        }
    }

    /**
     * The new mode's packages are downloaded on restart, so switching needs a connection.
     */
    private void cambiarModo(boolean online) {
        if (UtilConexion.checkConexion(this)) {
            GestorConfiguracion.getInstance(this).setOnline(this, online);
            terminar();
        } else {
            mostrarSinConexion();
        }
    }

    private void terminar() {
        setResult(1);
        finish();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }

    /**
     * Unlike the list screens, this one stays open: the button only closes the dialog.
     */
    private void mostrarSinConexion() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getString(R.string.app_name));
        b.setMessage(getString(R.string.necesitas_conexion_datos));
        b.setPositiveButton(getString(android.R.string.yes), null);
        b.setCancelable(false);
        b.create().show();
    }
}
