/*
 * Checks that once the app has switched to offline mode and lost its connection, Información opens
 * a page read from the downloaded package on disk. The web view's last URL must be a file URL
 * ending in the area's information index, and the file at that path must hold the expected text.
 */
package com.norravio.vive;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class EstaticoOfflineTest extends ConServidor {

    @Test
    public void offlineLaPaginaEstaticaEsLaDelPaqueteDescargado() throws Exception {
        MenuPrincipalActivity menu = Recorrido.pasarAOffline(Recorrido.primeraEjecucion(0, 0, 0));
        Recorrido.conexion(false);

        Recorrido.tocarFila((GridView) menu.findViewById(R.id.gridview), Recorrido.SECTORES_DEL_SEED.indexOf("Información"));
        EstaticoActivity pagina = Recorrido.siguiente(menu, EstaticoActivity.class);
        Uri url = Uri.parse(shadowOf((WebView) pagina.findViewById(R.id.webview1)).getLastLoadedUrl());
        assertTrue(url.toString(), "file".equals(url.getScheme()) && url.getPath().endsWith("/ciudadcentral/informacion/index.html"));
        assertTrue(new String(Files.readAllBytes(new File(url.getPath()).toPath()), "UTF-8").contains("Ciudad Central es una ciudad ficticia"));
    }
}
