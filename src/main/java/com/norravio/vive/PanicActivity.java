package com.norravio.vive;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.util.UtilAnalytics;

/**
 * Muestra las coordenadas GPS de emergencia que trae la notificación de pánico ("location"), para
 * poder dictarlas a los servicios de emergencia. Se abre como tarea nueva y SINGLE_TOP, así que no
 * depende de nada cargado por Splash, y una notificación más reciente sustituye la posición
 * mostrada en onNewIntent.
 */
public class PanicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_panic);
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), getString(R.string.coordenadas_gps));

        TextView tvNavTitle = (TextView) findViewById(R.id.nav_top_title);
        tvNavTitle.setText(getString(R.string.coordenadas_gps));
        tvNavTitle.setTextColor(getResources().getColor(R.color.azul_botones));
        ((ImageView) findViewById(R.id.nav_iv_back)).setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));
        ((ImageView) findViewById(R.id.nav_top_image)).setImageResource(R.drawable.icono_vive);

        mostrarLocation(getIntent().getParcelableExtra("location"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mostrarLocation(intent.getParcelableExtra("location"));
    }

    private void mostrarLocation(Location location) {
        ((TextView) findViewById(R.id.tv_latitud)).setText(getString(R.string.gps_lat) + " " + location.getLatitude());
        ((TextView) findViewById(R.id.tv_longitud)).setText(getString(R.string.gps_long) + " " + location.getLongitude());
    }

    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }
}
