/*
 * Fills a static about screen. It logs the screen view, styles the shared top bar with a blue
 * title, a blue back arrow and the app icon, and appends the installed version name to a label.
 * Back, from the bar's button or the system key, closes the screen with a slide-out-to-the-right
 * animation.
 */
package com.norravio.vive;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.util.UtilAnalytics;

/**
 * Pantalla estática "Acerca de": nombre de la app, versión instalada y correo de contacto.
 */
public class AcercaDeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acerca_de);
        UtilAnalytics.sendScreen((ViveApplication) getApplication(), getString(R.string.acerca_de));

        TextView tvNavTitle = (TextView) findViewById(R.id.nav_top_title);
        tvNavTitle.setText(getString(R.string.acerca_de));
        tvNavTitle.setTextColor(getResources().getColor(R.color.azul_botones));
        ((ImageView) findViewById(R.id.nav_iv_back)).setImageDrawable(getResources().getDrawable(R.drawable.ic_back_blue));
        ((ImageView) findViewById(R.id.nav_top_image)).setImageResource(R.drawable.icono_vive);

        // Seteo la version; if the package lookup fails the line stays empty.
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        try {
            // Flags 0 are enough because only versionName is needed; any failure is caught and
            // tv_version keeps its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText(getString(R.string.b_version) + " " + pInfo.versionName);
        } catch (Exception e) {

        }
    }

    /**
     * Takes a View so it can serve as a click handler; it routes to onBackPressed so both paths
     * share the closing animation.
     */
    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this transition replaces the default one for the closing screen.
        overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
    }
}
