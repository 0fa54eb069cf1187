/*
 * Walks the general search from the main menu. A search for "museo" yields two places, and their
 * rows, detail screen and map are checked. A search that matches nothing then shows the empty
 * view. Every screen comes from the previous one through the Recorrido helpers, against the server
 * that ConServidor starts before each test.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;

import org.junit.Test;

import java.util.List;

public class BuscadorTest extends ConServidor {

    @Test
    public void laBusquedaGeneralListaLosSitiosQueCoincidenYLosMuestraEnElMapa() throws Exception {
        // Both searches below start from this same menu instance.
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        BuscadorGeneralActivity buscador = buscar(menu, "museo");
        final ListView lista = buscador.findViewById(R.id.lv_ubicaciones);
        // The adapter stays null until the results arrive, so the name assertion runs only once
        // this condition holds.
        Recorrido.esperar("los resultados", () -> lista.getAdapter() != null);
        assertEquals(List.of("Museo del Agua", "Museo de la Ciudad"), Recorrido.nombres(lista));

        // A row reused for the museum without a photo shows the placeholder, not the other's photo.
        View fila = lista.getAdapter().getView(1, null, lista);
        final ImageView foto = fila.findViewById(R.id.iv_ubicacion);
        // Each load of a resource gives a new Drawable, so the placeholder is matched by
        // ConstantState identity rather than by the Drawable instance.
        final Drawable.ConstantState marcador = buscador.getResources().getDrawable(R.drawable.img_placeholder).getConstantState();
        // Waits until the photo has replaced the placeholder; otherwise the next check could pass
        // only because the photo had not loaded yet.
        Recorrido.esperar("la foto", () -> foto.getDrawable() != null && foto.getDrawable().getConstantState() != marcador);
        // Passing fila as convertView rebinds the same ImageView to position 0; the assertion
        // shows the adapter resets it instead of leaving position 1's photo.
        lista.getAdapter().getView(0, fila, lista);
        assertSame(marcador, foto.getDrawable().getConstantState());

        Recorrido.tocarFila(lista, 0);
        // Robolectric records the started intent instead of launching it, so its target class and
        // its "sector" parcelable can be checked directly.
        Intent ficha = shadowOf(buscador).getNextStartedActivity();
        assertEquals(NuevaUbicacionDetalleActivity.class.getName(), ficha.getComponent().getClassName());
        assertEquals("Museos", ((Sectores) ficha.getParcelableExtra("sector")).getNombreSector());

        buscador.findViewById(R.id.b_ver_mapa).performClick();
        MapaUbicacionesActivity mapa = Recorrido.siguiente(buscador, MapaUbicacionesActivity.class);
        final GoogleMap map = Recorrido.mapa(mapa);
        // Two markers, one per result in the list.
        Recorrido.esperar("los marcadores", () -> map.getMarkers().size() == 2);

        // A text that matches nothing: the "no result" view, and no map.
        final BuscadorGeneralActivity nada = buscar(menu, "zzzz");
        final ViewFlipper flipper = nada.findViewById(R.id.view_flipper_listado);
        Recorrido.esperar("sin resultados", () -> flipper.getCurrentView().getId() == R.id.no_result_layout);
        // With nothing to place, the map button is disabled.
        assertEquals(false, nada.findViewById(R.id.b_ver_mapa).isEnabled());
    }

    /**
     * Taps the search icon, types the text and fires IME_ACTION_SEARCH, as the keyboard's search
     * key would. It returns the BuscadorGeneralActivity started from the menu.
     */
    private static BuscadorGeneralActivity buscar(MenuPrincipalActivity menu, String texto) throws Exception {
        menu.findViewById(R.id.iv_busqueda).performClick();
        EditText et = menu.findViewById(R.id.et_buscar);
        et.setText(texto);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return Recorrido.siguiente(menu, BuscadorGeneralActivity.class);
    }
}
