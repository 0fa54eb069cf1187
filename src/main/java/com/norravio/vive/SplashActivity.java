/*
 * Runs the startup chain that leads to the main menu, or shows only the image tutorial when
 * launched with the tutorial extra. onStart checks the INTERNET permission and calls
 * checkWhichWayFollow. That sends the user to country selection when no country or area is stored;
 * otherwise it sets the locale and downloads ads. anunciosDescargados asks for storage permission
 * before descargaPaquetes checks for packages, online or offline, and descargas() chooses to
 * download, go to the menu or report an error. The download callbacks move the flipper between the
 * slider and a progress view, and finishDownload relies on isSliderShowed to decide between
 * enabling the skip button and going straight to the menu.
 */
package com.norravio.vive;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.viewpagerindicator.CirclePageIndicator;
import com.norravio.vive.adapter.ImagenesPageAdapter;
import com.norravio.vive.bbdd.DBHelper2;
import com.norravio.vive.bbdd.DBHelperMin;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.models.Descarga;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilIdioma;
import com.norravio.vive.ws.CheckPaquetesOffline;
import com.norravio.vive.ws.CheckPaquetesOnline;
import com.norravio.vive.ws.DescargaAnuncios;
import com.norravio.vive.ws.DescargaPaquetesCompletada;
import com.norravio.vive.ws.DescargaPaquetesOffline;
import com.norravio.vive.ws.DescargaPaquetesOnline;
import com.norravio.vive.ws.DescargasListener;

import java.util.ArrayList;

/**
 *Activity encargada de la descarga de paquetes y anuncios del gestor de anuncios
 *
 */
public class SplashActivity extends BaseActivity implements DescargasListener, DescargaPaquetesCompletada, DescargaAnuncios.AnunciosListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Request codes for the three permission requests; onRequestPermissionsResult matches on them
     * to resume the chain at the matching step.
     */
    private int PERM_WRITE_EXTERNAL_STORAGE = 1;
    private int PERM_INTERNET = 2;
    private int PERM_PHONE_STATE = 3;
    private ArrayList<String> items;
    private CirclePageIndicator titleIndicator;
    /**
     * Read once in onCreate; it picks the online or offline package check, the download task and
     * the database helper opened after a successful download.
     */
    private boolean isOnline;
    private boolean isTutorial;
    /**
     * Set by mostrarSlider; finishDownload uses it to leave the user on the tutorial with skip
     * enabled instead of moving on by itself.
     */
    private boolean isSliderShowed;
    /**
     * Guards descargaPaquetes, because onStart reruns the whole chain each time the screen comes
     * back.
     */
    private boolean isDescargaIniciada;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_new);
        // Vemos si hemos lanzado desde tutorial o desde el inicio
        if (savedInstanceState == null) {
            isTutorial = getIntent().getBooleanExtra("tutorial", false);
        } else {
            isTutorial = savedInstanceState.getBoolean("tutorial");
        }
        // Comprobamos si estamos en modo online, ya que dependiendo de eso hacemos un proceso u otro
        isOnline = GestorConfiguracion.getInstance(this).isOnline();

        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        // The flipper stays hidden until either the slider or the progress view is chosen.
        viewFlipper.setVisibility(View.INVISIBLE);

        isSliderShowed = false;

        // In tutorial mode only the slider is shown, and its skip button just closes this screen
        // without touching preferences; onStart returns early, so no permission, ad or package
        // step runs.
        if (isTutorial) {
            viewFlipper.setVisibility(View.VISIBLE);
            /**
             * show slider
             */
            mostrarSlider(true);
            Button btnSaltar = (Button) findViewById(R.id.b_saltar);
            btnSaltar.setEnabled(true);
            btnSaltar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps tutorial mode across recreation, so onCreate and onStart behave the same
        // afterwards.
        outState.putBoolean("tutorial", isTutorial);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each branch resumes only when the first result is granted; a denial leaves the screen as
        // it is, with no further step.
        if (requestCode == PERM_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                descargaPaquetes();
            }
        } else if (requestCode == PERM_INTERNET) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkWhichWayFollow();
            }
        } else if (requestCode == PERM_PHONE_STATE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkWhichWayFollow2();
            }
        }
    }

    private void checkWhichWayFollow() {
        // Missing either country or area sends the user to selection, which restarts this screen
        // once both are saved.
        if (GestorAreas.getInstance(this).getPaisActual() == null ||
                GestorAreas.getInstance(this).getAreaActual() == null) {
            Intent intent = new Intent(this, SeleccionaPaisActivity.class);
            startActivity(intent);
            finish();
        } else {
            // The locale is switched to the stored language before the ads are fetched;
            // DescargaAnuncios calls back into anunciosDescargados.
            UtilIdioma.changeLocale(this, GestorIdiomas.getInstance(this).getIdiomaActual().getShortName());
            new DescargaAnuncios(this).execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tutorial mode skips both the alarm and the download chain.
        if (isTutorial)
            return;
        // Inicializamos el alarm manager que mandara cada hora las estadisticas de uso si
        // las hubiere
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // First fires 30000 ms (30 s) from now, then every INTERVAL_HOUR (1 h). Each onStart builds
        // an equal PendingIntent, which replaces the alarm already set instead of adding another.
        alarmManager
                .setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000,
                        AlarmManager.INTERVAL_HOUR, PendingIntent.getBroadcast(this, 0, new Intent(
                                "com.norravio.vive.stats"), 0));
        // With the permission already held the chain goes on at once; otherwise it continues from
        // onRequestPermissionsResult.
        if (!Util.hasPermission(this, android.Manifest.permission.INTERNET))
            Util.requestPermission(this, PERM_INTERNET, android.Manifest.permission.INTERNET);
        else {
            checkWhichWayFollow();
        }
    }

    @Override
    public void anunciosDescargados() {
        if (!Util.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Util.requestPermission(this, PERM_WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            descargaPaquetes();
        }
    }

    public void descargaPaquetes() {
        // onStart runs the chain again each time the screen comes back; the packages are checked
        // and downloaded once.
        if (isDescargaIniciada)
            return;
        isDescargaIniciada = true;
        if (isOnline) {
            // Both checks take the current area's id and report back through descargas(), or
            // through error().
            new CheckPaquetesOnline(this, GestorAreas
                    .getInstance(this).getAreaActual().getId(),
                    this, this).execute();
        } else {
            new CheckPaquetesOffline(this, GestorAreas.getInstance(this)
                    .getAreaActual().getId(), this,
                    this).execute();
        }
    }


    /**
     * Offline with data already present, a non-empty list only flags an update and the menu opens
     * without downloading. Offline with no data, an empty list is an error and a non-empty one is
     * downloaded. Online, a non-empty list is downloaded with progress shown; an empty list is an
     * error when no database path is stored, and otherwise there is nothing new, so
     * checkWhichWayFollow2 decides what comes next.
     */
    @Override
    public void descargas(ArrayList<Descarga> descargas) {
        // Recibidas
        if (!isOnline) {
            // Si estamos en offline
            if (ConfigurationApp.getOfflineTenemosData(this)) {
                if (descargas != null && descargas.size() > 0) {
                    ConfigurationApp.setOfflineTenemosActualizacion(this, true);
                }
                Intent intent = new Intent(SplashActivity.this, MenuPrincipalActivity.class);
                startActivity(intent);
                finish();
            } else {
                if (descargas == null || descargas.size() == 0)
                    error();
                else {
                    // The list becomes an array because the download task takes its packages as
                    // execute arguments.
                    Descarga[] listado = descargas.toArray(new Descarga[descargas.size()]);
                    new DescargaPaquetesOffline(this, GestorAreas.getInstance(this).getAreaActual(), this, this).execute(listado);
                }
            }
        } else {
            // Estamos en online
            if (descargas != null && descargas.size() > 0) {
                // La descarga de la base de datos o de su actualizacion
                Descarga[] listado = descargas.toArray(new Descarga[descargas.size()]);
                findViewById(R.id.progress).setVisibility(View.VISIBLE);
                new DescargaPaquetesOnline(this, GestorAreas.getInstance(this).getAreaActual(), this, this).execute(listado);
            } else if (ConfigurationApp.getDatabasePath(this).length() == 0) {
                error();
            } else {// No hay actualizaciones
                checkWhichWayFollow2();
            }
        }
    }

    private void checkWhichWayFollow2() {
        // On first use the tutorial is shown with skip enabled at once; otherwise the menu opens.
        if (ConfigurationApp.isPrimeraVez(this)) {
            /**
             * show slider
             */
            mostrarSlider(true);
        } else {
            Intent i = new Intent(SplashActivity.this, MenuPrincipalActivity.class);
            startActivity(i);
            finish();
        }

    }

    @Override
    public void startDownload() {
        Log.d(TAG, "Empezamos descarga de paquetes");
        // Offline, or online with no database yet, the slider is shown during the download with
        // skip left disabled until finishDownload; for an update to an existing database only the
        // progress view is shown.
        if (!isOnline || ConfigurationApp.getDatabasePath(this).length() == 0) {
            /**
             * show slider
             */
            mostrarSlider(false);
        } else {
            ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
            viewFlipper.setVisibility(View.VISIBLE);
            viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.progress)));
        }
    }

    @Override
    public void updateDownload(int now, int total) {
        ProgressBar pb = (ProgressBar) findViewById(R.id.pbOffline);
        pb.setMax(total);
        pb.setProgress(now);
        TextView tv = (TextView) findViewById(R.id.pbOffline_text);
        // Example: now 3 of total 8 gives 37.5, shown as 37 %. Values above 100 are clamped. With
        // total 0 the double division gives Infinity, clamped to 100, or NaN when now is also 0,
        // which the int cast turns into 0.
        double porcentaje = (now * 100.0) / total;
        if (porcentaje > 100.0)
            porcentaje = 100;
        tv.setText(getString(R.string.descargando) + " "
                + (int) porcentaje + " %");
    }

    @Override
    public void finishDownload(boolean todoOk) {
        // The progress view is hidden whether or not the download worked.
        findViewById(R.id.progress).setVisibility(View.GONE);
        if (todoOk) {
            if (isOnline) {
                // The returned helper is not kept; the call is made only for what getInstance does
                // when it runs.
                DBHelperMin.getInstance(this);
            } else {
                DBHelper2.getInstance(this);
            }
            // If the tutorial is on screen, only skip is enabled so the user can finish the
            // images; otherwise the menu opens straight away.
            if (isSliderShowed) {
                enableSkipButton();
            } else {
                Intent intent = new Intent(SplashActivity.this, MenuPrincipalActivity.class);
                startActivity(intent);
                finish();
            }
        } else { // Se ha producido un error, avisamos y salimos de la app
            // A download failure ends the app: the dialog cannot be dismissed, and its only button
            // stops the service and closes this screen.
            AlertDialog.Builder alerta = new AlertDialog.Builder(SplashActivity.this);
            alerta.setTitle(getString(R.string.app_name));
            alerta.setMessage(getString(R.string.problema_descarga));
            alerta.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finalizarServicio();
                    finish();
                }
            });
            alerta.setCancelable(false);
            alerta.create().show();
        }
    }

    @Override
    public void error() {
        findViewById(R.id.progress).setVisibility(View.GONE);
        // Se ha producido un error, avisamos y salimos de la app
        AlertDialog.Builder alerta = new AlertDialog.Builder(SplashActivity.this);
        alerta.setTitle(getString(R.string.app_name));
        alerta.setMessage(getString(R.string.problema_descarga));
        alerta.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finalizarServicio();
                finish();
            }
        });
        alerta.setCancelable(false);
        alerta.create().show();
    }

    /**
     * Builds the eight-image tutorial in the pager and keeps the arrows in step with the page:
     * left is hidden on the first page, right on the last. With showSkipButton true the offline
     * progress is hidden and skip works at once; with false the progress stays visible and
     * finishDownload enables skip later.
     */
    private void mostrarSlider(boolean showSkipButton) {
        isSliderShowed = true;
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        viewFlipper.setVisibility(View.VISIBLE);
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(findViewById(R.id.slider)));
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        items = new ArrayList<>();


        items.add("http://www.tutorial-host.example/tutorial/android/01.jpg");
        items.add("http://www.tutorial-host.example/tutorial/android/02.jpg");
        items.add("http://www.tutorial-host.example/tutorial/android/03.jpg");
        items.add("http://www.tutorial-host.example/tutorial/android/04.jpg");
        items.add("http://www.tutorial-host.example/tutorial/android/05.jpg");
        items.add("http://www.tutorial-host.example/tutorial/android/06.jpg");
        items.add("http://www.tutorial-host.example/tutorial/android/07.jpg");
        items.add("http://www.tutorial-host.example/tutorial/android/08.jpg");

        ImagenesPageAdapter viewPagerAdapter = new ImagenesPageAdapter(getSupportFragmentManager(), items);
        viewPager.setAdapter(viewPagerAdapter);

        titleIndicator = (CirclePageIndicator) findViewById(R.id.viewPager_indicator);
        titleIndicator.setViewPager(viewPager);

        // The pager has just been given its adapter, so it starts on page 0 and the left arrow
        // begins hidden.
        if (viewPager.getCurrentItem() == 0)
            findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
        else
            findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
        if (viewPager.getCurrentItem() == items.size() - 1)
            findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
        else
            findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0)
                    findViewById(R.id.b_arrow_left).setVisibility(View.GONE);
                else
                    findViewById(R.id.b_arrow_left).setVisibility(View.VISIBLE);
                if (position == items.size() - 1)
                    findViewById(R.id.b_arrow_right).setVisibility(View.GONE);
                else
                    findViewById(R.id.b_arrow_right).setVisibility(View.VISIBLE);
                // setOnPageChangeListener keeps a single listener, so each selection is passed to
                // the indicator here to keep its dots in step.
                titleIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        findViewById(R.id.b_arrow_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the first page this asks for page -1; the arrow is hidden there, so it is
                // normally not reached.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });

        findViewById(R.id.b_arrow_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        if (showSkipButton) {
            findViewById(R.id.progress_offline).setVisibility(View.INVISIBLE);
            enableSkipButton();
        } else {
            findViewById(R.id.progress_offline).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skip records that the login dialog should be shown and that the tutorial has been seen, then
     * opens the menu; commit writes synchronously, so the flag is saved before this screen
     * finishes.
     */
    private void enableSkipButton() {
        Button btnSaltar = (Button) findViewById(R.id.b_saltar);
        btnSaltar.setEnabled(true);
        btnSaltar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = getSharedPreferences("prefs_norravio",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("showLoginDialog", true);
                editor.commit();
                // Ya no es la primera vez que se muestra el tutorial
                ConfigurationApp.setPrimeraVez(SplashActivity.this, false);
                Intent i = new Intent(SplashActivity.this, MenuPrincipalActivity.class);

                startActivity(i);
                finish();
            }
        });
    }


}
