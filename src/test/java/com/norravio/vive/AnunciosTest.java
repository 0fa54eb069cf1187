/*
 * Checks the ad flow of a submenu. Opening the Turismo sector shows a banner, its rotation and a
 * click are stored as statistics rows, and the statistics broadcast uploads them to the test
 * server and empties the local store. The estadisticas helper reduces each stored row to "ad:type"
 * so the sequence can be compared as a list.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.norravio.vive.ads.GestorEstadisticas;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AnunciosTest extends ConServidor {

    @Test
    public void elSubmenuRotaSusAnunciosDeTipoBannerYCuentaImpresionesYClics() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // "Turismo" (sector 10) has two banner ads (type 1) in area 1.
        Recorrido.tocarFila((GridView) menu.findViewById(R.id.gridview), Recorrido.SECTORES_DEL_SEED.indexOf("Turismo"));
        SubMenuActivity turismo = Recorrido.siguiente(menu, SubMenuActivity.class);
        assertEquals(View.VISIBLE, turismo.findViewById(R.id.ll_banner).getVisibility());

        // Advancing the main looper five seconds leaves one row per ad, ads 1 and 2, each with
        // type 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("1:1", "2:1"), estadisticas(turismo));

        turismo.findViewById(R.id.iv_banner).performClick();
        // The click adds a type 2 row for ad 2, the banner showing at that moment.
        assertEquals(List.of("1:1", "2:1", "2:2"), estadisticas(turismo));
        Intent web = shadowOf(turismo).getNextStartedActivity();
        assertEquals("http://www.guia.example/meson-del-arco", web.getDataString());

        // The hourly statistics alarm sends them and, once the server took them, clears them.
        turismo.sendBroadcast(new Intent("com.norravio.vive.stats"));
        // Three rows were stored, so the server receiving three statistics means all of them were
        // sent.
        Recorrido.esperar("el envío de estadísticas", () -> server.getStatistics().size() == 3);
        // Clearing comes only after the upload, so the test waits for it separately.
        Recorrido.esperar("las estadísticas borradas", () -> GestorEstadisticas.getInstance(turismo).getEstadisticas().length() == 0);
    }

    /** "ad:type" of each stored statistics row, in order. */
    private static List<String> estadisticas(SubMenuActivity activity) throws Exception {
        JSONArray filas = GestorEstadisticas.getInstance(activity).getEstadisticas();
        List<String> resultado = new ArrayList<>();
        for (int i = 0; i < filas.length(); i++) {
            JSONObject fila = filas.getJSONObject(i);
            resultado.add(fila.getString("advertisement_id") + ":" + fila.getString("type"));
        }
        return resultado;
    }
}
