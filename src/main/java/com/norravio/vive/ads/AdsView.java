/*
 * init stores the arguments and installs the click listener. start shows the current ad, and each
 * showing schedules siguiente on the handler, which advances the index and shows the next ad, so
 * the chain keeps running until stop removes the pending step. Each showing records an impression
 * for pantalla in GestorEstadisticas. A tap records a click for whichever ad is current at that
 * moment.
 */
package com.norravio.vive.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

/**
 * Rotating banner of own ads in an ImageView. Each ad stays its Time seconds; every showing
 * stores an impression and a tap stores a click and opens the ad's Url.
 */
public class AdsView {

    /**
     * Seconds used when an ad's Time is not a positive integer.
     */
    private static final int TIEMPO_DEFECTO = 5;

    private Activity activity;
    private String pantalla;
    private ImageView imageView;
    private ArrayList<Anuncio> anuncios;
    private Handler handler;
    /**
     * Index of the ad on screen; it wraps to 0 after the last ad.
     */
    private int actual = 0;

    private Runnable siguiente = new Runnable() {
        @Override
        public void run() {
            // Example: with 3 ads, index 2 becomes (2+1)%3 = 0.
            actual = (actual + 1) % anuncios.size();
            mostrar();
        }
    };

    private AdsView(Activity activity, String pantalla, ImageView imageView, ArrayList<Anuncio> anuncios,
                    Handler handler) {
        this.activity = activity;
        this.pantalla = pantalla;
        this.imageView = imageView;
        this.anuncios = anuncios;
        this.handler = handler;

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click counts for the ad at the current index.
                Anuncio anuncio = AdsView.this.anuncios.get(actual);
                GestorEstadisticas.getInstance(AdsView.this.activity)
                        .addEstadistica(anuncio.getId(), AdsView.this.pantalla, GestorEstadisticas.TIPO_CLICK);
                // With a null or empty Url the click is still recorded, but nothing is opened.
                if (anuncio.getUrl() != null && !anuncio.getUrl().isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(anuncio.getUrl()));
                    AdsView.this.activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * anuncios must not be empty. Nothing is shown until start().
     */
    public static AdsView init(Activity activity, String pantalla, ImageView imageView, ArrayList<Anuncio> anuncios,
                               Handler handler) {
        return new AdsView(activity, pantalla, imageView, anuncios, handler);
    }

    /**
     * Shows the current ad and keeps rotating. Calling it again restarts the current ad's time.
     */
    public void start() {
        // Removing the pending step first keeps a single chain; otherwise a second start would add
        // a second, parallel rotation.
        handler.removeCallbacks(siguiente);
        mostrar();
    }

    public void stop() {
        handler.removeCallbacks(siguiente);
    }

    private void mostrar() {
        Anuncio anuncio = anuncios.get(actual);
        UtilImagen.loadImagen(activity, imageView, anuncio.getImage(), false, null);
        GestorEstadisticas.getInstance(activity)
                .addEstadistica(anuncio.getId(), pantalla, GestorEstadisticas.TIPO_IMPRESION);
        // Example: Time "8" gives 8 * 1000L = 8000 ms; the long multiplication keeps large values
        // from overflowing int.
        handler.postDelayed(siguiente, getSegundos(anuncio) * 1000L);
    }

    private int getSegundos(Anuncio anuncio) {
        try {
            // Values such as "abc", "0", "-3" or null all fall through to the 5-second default;
            // null and non-numbers throw and are caught.
            int segundos = Integer.parseInt(anuncio.getTime());
            if (segundos > 0)
                return segundos;
        } catch (Exception ex) {
        }
        return TIEMPO_DEFECTO;
    }
}
