package com.norravio.vive;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class CambioDePaisEIdiomaTest extends ConServidor {

    @Test
    public void cambiarIdiomaYPaisDesdeAjustesReiniciaConLaNuevaEleccion() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // Ajustes → Idioma → English: the app restarts with the English package.
        NuevaConfiguracionActivity ajustes = ajustes(menu);
        ajustes.findViewById(R.id.b_idioma).performClick();
        SeleccionaIdiomaActivity idiomas = Recorrido.siguiente(ajustes, SeleccionaIdiomaActivity.class);
        elegir(idiomas, 1);
        Recorrido.devolver(idiomas, ajustes);
        Recorrido.devolver(ajustes, menu);
        menu = Recorrido.reinicio();
        assertEquals("Near me", Recorrido.sectoresDelMenu(menu).get(0));

        // Ajustes → País → Portugal → Vila Nova → English.
        ajustes = ajustes(menu);
        ajustes.findViewById(R.id.b_pais).performClick();
        SeleccionaPaisActivity paises = Recorrido.siguiente(ajustes, SeleccionaPaisActivity.class);
        elegir(paises, 1);
        SeleccionaAreaActivity areas = Recorrido.siguiente(paises, SeleccionaAreaActivity.class);
        elegir(areas, 0);
        idiomas = Recorrido.siguiente(areas, SeleccionaIdiomaActivity.class);
        elegir(idiomas, 0);
        Recorrido.devolver(idiomas, areas);
        Recorrido.devolver(areas, paises);
        Recorrido.devolver(paises, ajustes);
        Recorrido.devolver(ajustes, menu);
        menu = Recorrido.reinicio();
        assertEquals("Vila Nova", ((TextView) menu.findViewById(R.id.tv_ciudad_actual)).getText().toString());
        assertEquals("Near me", Recorrido.sectoresDelMenu(menu).get(0));
    }

    private static NuevaConfiguracionActivity ajustes(MenuPrincipalActivity menu) throws Exception {
        menu.findViewById(R.id.b_opciones).performClick();
        return Recorrido.siguiente(menu, NuevaConfiguracionActivity.class);
    }

    private static void elegir(android.app.Activity pantalla, int fila) throws Exception {
        final ListView lista = pantalla.findViewById(R.id.lv_paises);
        Recorrido.esperar("la lista", () -> lista.getAdapter() != null && lista.getAdapter().getCount() > fila);
        Recorrido.tocarFila(lista, fila);
    }
}
