/*
 * Checks the main menu after a first run: the current area's name, the hidden logo and ad banners,
 * the screen each grid sector opens, and the search bar. Each tap is matched to one started intent
 * read from the menu's shadow. A tap that starts no intent is matched to the dialog message it
 * shows instead.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.norravio.vive.models.Sectores;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuPrincipalTest extends ConServidor {

    @Test
    public void cadaSectorDelMenuAbreSuPantallaYLaBarraBuscaElTexto() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        // Idling the main looper runs the menu's pending main-thread work before its labels and
        // banners are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ciudad Central", ((TextView) menu.findViewById(R.id.tv_ciudad_actual)).getText().toString());
        // Area 1 has no logos, and the banner stand-in has no ad: the banner goes.
        assertEquals(View.GONE, menu.findViewById(R.id.logos_banner_home).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.admod_banner_home).getVisibility());

        // Each sector's screen type (MovilMenu), through Util.getIntenFrom.
        GridView grid = menu.findViewById(R.id.gridview);
        List<String> pantallas = new ArrayList<>();
        // For grid position i, the short class name of the started screen is collected, and the
        // sector in the intent must be entry i of SECTORES_DEL_SEED. When a tap starts nothing,
        // the dialog text is recorded instead, as for the last cell with disponible_proximamente.
        for (int i = 0; i < grid.getCount(); i++) {
            Recorrido.tocarFila(grid, i);
            Intent intent = shadowOf(menu).getNextStartedActivity();
            if (intent == null) {
                pantallas.add(Recorrido.mensaje());
            } else {
                pantallas.add(intent.getComponent().getShortClassName());
                assertEquals(Recorrido.SECTORES_DEL_SEED.get(i), ((Sectores) intent.getParcelableExtra("sector")).getNombreSector());
            }
        }
        // The expected list has fourteen entries, one per grid cell, in grid order.
        assertEquals(Arrays.asList(".online.ListadoCercaDeActivity", ".SubMenuActivity", ".SubMenuActivity",
                ".CalendarioActivity2", ".OfertasActivity", ".online.ListadoActivity", ".online.ListadoSinCoordenadasActivity",
                ".SeleccionaCombustibleActivity", ".RssListadoActivity", ".BuscadorEmpleo", ".SubMenuActivity",
                ".SubMenuActivity", ".EstaticoActivity", menu.getString(R.string.disponible_proximamente)), pantallas);

        // Search: a blank text starts nothing; a text opens the general search with it.
        menu.findViewById(R.id.iv_busqueda).performClick();
        EditText buscar = menu.findViewById(R.id.et_buscar);
        buscar.setText("   ");
        // A text of only spaces must start no activity. " museo " must arrive trimmed as "museo"
        // under the extra key busqeuda.
        buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(shadowOf(menu).getNextStartedActivity());
        buscar.setText(" museo ");
        buscar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent busqueda = shadowOf(menu).getNextStartedActivity();
        assertEquals(BuscadorGeneralActivity.class.getName(), busqueda.getComponent().getClassName());
        assertEquals("museo", busqueda.getStringExtra("busqeuda"));

        menu.findViewById(R.id.b_vive_zone).performClick();
        Recorrido.siguiente(menu, AcercaDeActivity.class);
    }
}
