/*
 * Checks how the app shows a newly published area. After the server adds area 16, a fresh
 * SplashActivity launch leads to a menu whose options icon carries the alert drawable. Choosing
 * "Costa Sur" through "Cambiar ciudad" then restarts into that area, which clears the alert and
 * shows the area's logo banner. icono compares drawables by the resource they were loaded from.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CambioDeCiudadTest extends ConServidor {

    @Test
    public void unaZonaNuevaAvisaEnElMenuYCambiarDeCiudadReiniciaEnElla() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        // Right after the first run the options icon is the plain one.
        assertEquals(R.drawable.ic_conf_menu, icono(menu, R.id.iv_opciones));

        // The server publishes a new area in the country: the next launch flags it.
        server.updateSeed("INSERT INTO areas VALUES (16, 1, 'Valle Verde', 'valleverde', 40.6, -4.0, '2024-05-01 10:00:00')");
        // The area row and its area–language row are both inserted before the splash starts, so
        // its check sees the whole new area.
        server.updateSeed("INSERT INTO areas_idiomas VALUES (16, 1)");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the menu only after finishing its work, so a recorded started activity
        // marks the end of that work.
        Recorrido.esperar("el menú", () -> shadowOf(splash).peekNextStartedActivity() != null);
        menu = Recorrido.siguiente(splash, MenuPrincipalActivity.class);
        assertEquals(R.drawable.ic_conf_menu_alerta, icono(menu, R.id.iv_opciones));

        // "Cambiar ciudad" → Costa Sur (one language, so no language screen).
        menu.findViewById(R.id.b_ciudad).performClick();
        SeleccionaAreaActivity areas = Recorrido.siguiente(menu, SeleccionaAreaActivity.class);
        final ListView lista = areas.findViewById(R.id.lv_paises);
        Recorrido.esperar("zonas", () -> lista.getAdapter() != null);
        // Four areas are listed, the new one among them; row 2 is Costa Sur.
        assertEquals(4, lista.getAdapter().getCount());
        Recorrido.tocarFila(lista, 2);
        // Returns the area screen's result to the menu that started it.
        Recorrido.devolver(areas, menu);

        // The menu that appears after the app restarts into the chosen area.
        MenuPrincipalActivity costa = Recorrido.reinicio();
        assertEquals("Costa Sur", ((TextView) costa.findViewById(R.id.tv_ciudad_actual)).getText().toString());
        // With the new area now chosen, the alert icon is gone.
        assertEquals(R.drawable.ic_conf_menu, icono(costa, R.id.iv_opciones));
        // Area 14 shows its four logos instead of the ad banner.
        assertEquals(View.VISIBLE, costa.findViewById(R.id.logos_banner_home).getVisibility());
        assertEquals(View.GONE, costa.findViewById(R.id.admod_banner_home).getVisibility());
        assertEquals(R.drawable.logo_motril, icono(costa, R.id.logo_banner_iv4));
    }

    /**
     * Robolectric's drawable shadow gives the resource id the drawable was created from. This
     * works only for drawables loaded from resources.
     */
    private static int icono(MenuPrincipalActivity menu, int id) {
        return shadowOf(((ImageView) menu.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
