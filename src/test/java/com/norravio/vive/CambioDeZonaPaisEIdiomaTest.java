/*
 * Uses the settings screen to change area, then country (through area and language), then
 * language. After each change, the app's restart is checked against the new choice. The three
 * picker screens share the lv_paises list, so elegir serves all of them. After each pick, results
 * are returned screen by screen from the innermost to the menu before Recorrido.reinicio takes the
 * new menu.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.norravio.vive.bbdd.GestorIdiomas;

import org.junit.Test;

public class CambioDeZonaPaisEIdiomaTest extends ConServidor {

    @Test
    public void cambiarZonaPaisEIdiomaDesdeAjustesReiniciaConLaNuevaEleccion() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // Ajustes → Zona → Sierra Norte (one language).
        NuevaConfiguracionActivity ajustes = ajustes(menu);
        ajustes.findViewById(R.id.b_zona).performClick();
        SeleccionaAreaActivity areas = Recorrido.siguiente(ajustes, SeleccionaAreaActivity.class);
        // Row 1 is Sierra Norte; it has a single language, so no language screen follows.
        elegir(areas, 1);
        Recorrido.devolver(areas, ajustes);
        Recorrido.devolver(ajustes, menu);
        menu = Recorrido.reinicio();
        assertEquals("Sierra Norte", ((TextView) menu.findViewById(R.id.tv_ciudad_actual)).getText().toString());

        // Ajustes → País → Portugal → Vila Nova → English: the English package.
        ajustes = ajustes(menu);
        ajustes.findViewById(R.id.b_pais).performClick();
        SeleccionaPaisActivity paises = Recorrido.siguiente(ajustes, SeleccionaPaisActivity.class);
        elegir(paises, 1);
        areas = Recorrido.siguiente(paises, SeleccionaAreaActivity.class);
        elegir(areas, 0);
        SeleccionaIdiomaActivity idiomas = Recorrido.siguiente(areas, SeleccionaIdiomaActivity.class);
        elegir(idiomas, 0);
        // Results unwind in the reverse order of opening: language, area, country, settings, then
        // the menu.
        Recorrido.devolver(idiomas, areas);
        Recorrido.devolver(areas, paises);
        Recorrido.devolver(paises, ajustes);
        Recorrido.devolver(ajustes, menu);
        menu = Recorrido.reinicio();
        assertEquals("Vila Nova", ((TextView) menu.findViewById(R.id.tv_ciudad_actual)).getText().toString());
        // The first sector title comes in English, showing that the English package was loaded.
        assertEquals("Near me", Recorrido.sectoresDelMenu(menu).get(0));

        // Ajustes → Idioma → Italiano.
        ajustes = ajustes(menu);
        ajustes.findViewById(R.id.b_idioma).performClick();
        idiomas = Recorrido.siguiente(ajustes, SeleccionaIdiomaActivity.class);
        elegir(idiomas, 1);
        Recorrido.devolver(idiomas, ajustes);
        Recorrido.devolver(ajustes, menu);
        menu = Recorrido.reinicio();
        // The language manager, read after the restart, holds Italian as the current language.
        assertEquals("it", GestorIdiomas.getInstance(menu).getIdiomaActual().getShortName());
    }

    /**
     * Opens settings through the menu's options button and returns the NuevaConfiguracionActivity
     * started from the menu.
     */
    private static NuevaConfiguracionActivity ajustes(MenuPrincipalActivity menu) throws Exception {
        menu.findViewById(R.id.b_opciones).performClick();
        return Recorrido.siguiente(menu, NuevaConfiguracionActivity.class);
    }

    private static void elegir(android.app.Activity pantalla, int fila) throws Exception {
        final ListView lista = pantalla.findViewById(R.id.lv_paises);
        // Waits until the list has more than fila rows, so the tap never targets a row that is not
        // there yet.
        Recorrido.esperar("la lista", () -> lista.getAdapter() != null && lista.getAdapter().getCount() > fila);
        Recorrido.tocarFila(lista, fila);
    }
}
