/*
 * Shows one sector's static page in a WebView, choosing the source the same way as the
 * banner-carrying screen. The page comes from stored content when offline, a web-service lookup
 * when online with a connection, or nothing plus a blocking dialog that closes the screen
 * otherwise. It hides the ads-library banner slot and instead shows the app's own rotating banner
 * when ads exist for this area and sector. Internal links stay in the view and other links go to
 * outside apps, back walks WebView history first, and the own banner runs only between onResume
 * and onPause.
 */
package com.norravio.vive;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.ads.AdsView;
import com.norravio.vive.ads.GestorAnuncios;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorConfiguracion;
import com.norravio.vive.bbdd.GestorIdiomas;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.UtilAnalytics;
import com.norravio.vive.util.UtilConexion;
import com.norravio.vive.util.UtilImagen;
import com.norravio.vive.ws.Webservice;

import java.util.ArrayList;

public class EstaticoSinBannerActivity extends BaseActivity {
    private Sectores sectorPadre;
    /**
     * Null unless this screen has its own ads, which is why onResume and onPause check it.
     */
    private AdsView av;
    private WebView wv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estatico);

        if (savedInstanceState == null) {
            Intent i = getIntent();

            sectorPadre = i.getParcelableExtra("sector");
        } else {
            sectorPadre = savedInstanceState.getParcelable("sectorPadre");
        }

        // The layout is the same activity_estatico used by EstaticoActivity, so its ads-library
        // banner view is hidden here.
        findViewById(R.id.admod_banner_estaticas).setVisibility(View.GONE);

        UtilAnalytics.sendScreen(((ViveApplication) getApplication()), sectorPadre.getNombreSector());

        ImageView iv_banner = (ImageView) findViewById(R.id.iv_banner);
        // Screen key built from area and sector: area id times 10000 plus sector id, e.g. area 3
        // and sector 45 give 30045.
        int pantallaID = GestorAreas.getInstance(this).getAreaActual().getId() * 10000 + sectorPadre.getSectorID();
        // The key is passed as a string; an empty result hides the whole banner row and leaves av
        // null.
        ArrayList anuncios = GestorAnuncios.getInstance().getAnunciosFromPantallId("" + pantallaID, 2);
        if (anuncios.size() > 0) {
            //Ensenar banner propio de la pantalla
            findViewById(R.id.ll_banner).setVisibility(View.VISIBLE);
            // The banner is keyed by the sector id alone, while the ad lookup above used the
            // combined screen key.
            av = AdsView.init(this, "" + sectorPadre.getSectorID(), iv_banner, anuncios, new Handler());
        } else {
            findViewById(R.id.ll_banner).setVisibility(View.GONE);
        }
        // Stays empty when no source applies, so the WebView block at the end is skipped.
        String linkWeb = "";

        // Offline mode takes the page from the sector's stored content without checking the
        // network.
        if (!GestorConfiguracion.getInstance(this).isOnline()) {
            linkWeb = sectorPadre.getContenidoEstatico();
        } else {
            // Online with a connection asks the web service for the current area, language and
            // sector; the result is later passed to loadUrl.
            if (UtilConexion.checkConexion(this)) {
                linkWeb = Webservice.getHTML(GestorAreas.getInstance(this).getAreaActual(),
                        GestorIdiomas.getInstance(this).getIdiomaActual(), sectorPadre.getSectorID());
            } else {
                // Without a connection the dialog cannot be cancelled, and its only button
                // finishes the activity while the header below is still filled in.
                AlertDialog.Builder alertas = new AlertDialog.Builder(this);
                alertas.setTitle(getString(R.string.app_name));
                alertas.setMessage(getString(R.string.necesitas_conexion_datos));

                alertas.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                alertas.setCancelable(false);

                alertas.create().show();
            }
        }

        // Adds a full alpha byte to an RGB color with no alpha bits, e.g. 0x336699 becomes
        // 0xFF336699.
        findViewById(R.id.nav_top_container).setBackgroundColor(sectorPadre.getColor() + 0xFF000000);
        ((TextView) findViewById(R.id.nav_top_title)).setText(sectorPadre.getNombreSector());
        UtilImagen.loadImagen(this, (ImageView) findViewById(R.id.nav_top_image), "file:///" + sectorPadre.getImagenIcono(), false, null);


        if (linkWeb.length() > 0) {
            wv = (WebView) findViewById(R.id.webview1);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.loadUrl(linkWeb);
            wv.setBackgroundColor(getResources().getColor(R.color.background));
            wv.setWebViewClient(new WebViewClient() {
                // Returning true in every case means this code decides every navigation: internal
                // links reload here, and anything else, such as an https link even to the guide's
                // host, is handed to an outside app.
                public boolean shouldOverrideUrlLoading(
                        WebView webView, String url) {
                    if (esEnlaceInterno(url)) {
                        webView.loadUrl(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            // No installed app opens this kind of link; the page stays as it is.
                        }
                    }
                    return true;
                }

                // Hides the loading indicator when a page ends; onPageStarted shows it again for
                // each new navigation.
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                    findViewById(R.id.cargando).setVisibility(View.GONE);
                }

                public void onPageStarted(WebView webView, String url,
                                          Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);
                    findViewById(R.id.cargando).setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Internal means the file scheme, or the http scheme in any letter case with the guide's own
     * host; a null URL is external.
     */
    private static boolean esEnlaceInterno(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            return true;
        }
        return "http".equalsIgnoreCase(scheme) && "www.guidesite.example".equalsIgnoreCase(uri.getHost());
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the sector under the key the restore branch of onCreate reads.
        savedInstanceState.putParcelable("sectorPadre", sectorPadre);

        super.onSaveInstanceState(savedInstanceState);
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // wv exists only when a page was loaded; while it has history, back steps through it
        // instead of leaving.
        if (wv != null && wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_slide_out_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the own banner each time the screen comes back, when one was created.
        if (av != null) {
            av.start();
        }
    }

    @Override
    protected void onPause() {
        // Stops the own banner when the screen leaves the foreground, mirroring onResume.
        if (av != null) {
            av.stop();
        }

        super.onPause();
    }
}
