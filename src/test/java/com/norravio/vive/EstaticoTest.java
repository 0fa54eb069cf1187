package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class EstaticoTest extends ConServidor {

    @Test
    public void lasPaginasEstaticasVienenDelServidorEnElIdiomaDeLaZona() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        GridView grid = menu.findViewById(R.id.gridview);
        int informacion = Recorrido.SECTORES_DEL_SEED.indexOf("Información");

        // Información (type 0): the server's page for the area, in Spanish.
        Recorrido.tocarFila(grid, informacion);
        EstaticoActivity pagina = Recorrido.siguiente(menu, EstaticoActivity.class);
        WebView web = pagina.findViewById(R.id.webview1);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(leer(url).contains("<p>Ciudad Central es una ciudad ficticia de esta guía.</p>"));

        // Internal links stay in the page, others go to the browser; back goes back in the page first.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.guidesite.example/horarios"));
        assertEquals("http://www.guidesite.example/horarios", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.org/");
        assertEquals("http://www.example.org/", shadowOf(pagina).getNextStartedActivity().getDataString());
        // (Robolectric's web view keeps no history of its own: the two pages visited.)
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory("http://www.guidesite.example/horarios");
        pagina.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(pagina.isFinishing());
        pagina.onBackPressed();
        assertTrue(pagina.isFinishing());

        // Emergencias → Trámites (type 25): the page with the screen's own banner ad.
        Recorrido.tocarFila(grid, Recorrido.SECTORES_DEL_SEED.indexOf("Emergencias"));
        SubMenuActivity emergencias = Recorrido.siguiente(menu, SubMenuActivity.class);
        Recorrido.tocarFila((GridView) emergencias.findViewById(R.id.gridview), 3);
        EstaticoSinBannerActivity tramites = Recorrido.siguiente(emergencias, EstaticoSinBannerActivity.class);
        assertEquals(View.VISIBLE, tramites.findViewById(R.id.ll_banner).getVisibility());
        assertTrue(leer(shadowOf((WebView) tramites.findViewById(R.id.webview1)).getLastLoadedUrl()).contains("Trámites en Ciudad Central"));

        // A link that no installed app opens leaves either page as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView webTramites = tramites.findViewById(R.id.webview1);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:968000000"));
        assertTrue(shadowOf(webTramites).getWebViewClient().shouldOverrideUrlLoading(webTramites, "tel:968000000"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Without a connection the page says so and closes.
        Recorrido.conexion(false);
        Recorrido.tocarFila(grid, informacion);
        EstaticoActivity sinRed = Recorrido.siguiente(menu, EstaticoActivity.class);
        assertEquals(menu.getString(R.string.necesitas_conexion_datos), Recorrido.mensaje());
        Recorrido.pulsar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sinRed.isFinishing());
    }

    /** What the web view gets at url (through the replacement server, the JVM's proxy). */
    static String leer(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
