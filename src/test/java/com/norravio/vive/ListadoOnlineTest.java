/*
 * Exercises an online sector list against the fake server. It covers the first order, a tag
 * filter, the search box and the map of an empty result, then opening a place. It also covers a
 * filter that empties the list and a reset, a plain museum list, and the no-connection case. State
 * carries across the method: the filter screen keeps its last selection, and the server seed
 * changes midway. The steps therefore depend on their order.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.online.FiltrosUbicacionesActivity;
import com.norravio.vive.online.ListadoActivity;
import com.norravio.vive.online.ListadoPuntosMapaActivity;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ListadoOnlineTest extends ConServidor {

    @Test
    public void laListaDeUnSectorSeOrdenaPorDistanciaSeFiltraYSeBusca() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        ListadoActivity restaurantes = Recorrido.abrirSector(menu, "Turismo/Restaurantes");
        final ListView lista = restaurantes.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("la lista", () -> lista.getAdapter() != null);
        // This is the unfiltered server result: Mesón del Arco before Verde Limón.
        assertEquals(List.of("Mesón del Arco", "Verde Limón"), Recorrido.nombres(lista));

        // Filtrar → Cocina → Vegetariana → ver resultados: the server's list narrows.
        restaurantes.findViewById(R.id.b_filtrar).performClick();
        FiltrosUbicacionesActivity filtros = Recorrido.siguiente(restaurantes, FiltrosUbicacionesActivity.class);
        final ListView caracteristicas = filtros.findViewById(R.id.lv_filtros);
        Recorrido.esperar("las características", () -> caracteristicas.getAdapter() != null);
        // Row 0 is Cocina, and dialog item 1 is Vegetariana.
        Recorrido.tocarFila(caracteristicas, 0);
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        tags.getListView().performItemClick(null, 1, 1);
        Recorrido.pulsar(DialogInterface.BUTTON_POSITIVE);
        filtros.findViewById(R.id.b_ver_resultados).performClick();
        Recorrido.devolver(filtros, restaurantes);
        Recorrido.esperar("la lista filtrada", () -> Recorrido.nombres(lista).equals(List.of("Verde Limón")));

        // The search box: no match shows "sin resultados".
        EditText buscar = restaurantes.findViewById(R.id.et_buscar);
        buscar.setText("zzz");
        Recorrido.esperar("sin resultados", () -> restaurantes.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        // The map of that empty list shows nothing (and does not fail).
        restaurantes.findViewById(R.id.b_ver_mapa).performClick();
        ListadoPuntosMapaActivity mapaVacio = Recorrido.siguiente(restaurantes, ListadoPuntosMapaActivity.class);
        Recorrido.esperar("el mapa vacío", () -> mapaVacio.findViewById(R.id.cargando).getVisibility() == View.GONE);
        // Even with no places, the map must finish loading (its loading view gone) and show zero
        // markers.
        assertEquals(0, Recorrido.mapa(mapaVacio).getMarkers().size());
        // Both conditions are awaited together, so the single match and the hidden no-result text
        // are checked in the same state.
        buscar.setText("limón");
        Recorrido.esperar("el resultado", () -> Recorrido.nombres(lista).size() == 1
                && restaurantes.findViewById(R.id.tv_no_result).getVisibility() == View.GONE);

        // A list "isFicha" opens the place's sheet.
        Recorrido.tocarFila(lista, 1);
        // The started intent is taken from the shadow without running it. Position 1 is the one
        // remaining row.
        Intent ficha = shadowOf(restaurantes).getNextStartedActivity();
        assertEquals(NuevaUbicacionDetalleActivity.class.getName(), ficha.getComponent().getClassName());
        // The place travels in the intent as a Parcelable Ubicacion under the key "ubicacion".
        assertEquals("Verde Limón", ((Ubicacion) ficha.getParcelableExtra("ubicacion")).getNombre());

        // The same filter once the server has no vegetarian place: map and AR go off, and come back
        // with all the places.
        server.updateSeed("DELETE FROM ubicacionestags WHERE AtributoID = 4042");
        restaurantes.findViewById(R.id.b_filtrar).performClick();
        FiltrosUbicacionesActivity igual = Recorrido.siguiente(restaurantes, FiltrosUbicacionesActivity.class);
        // Pressing ver resultados without touching a row reapplies the previous selection, so the
        // list comes back empty.
        igual.findViewById(R.id.b_ver_resultados).performClick();
        Recorrido.devolver(igual, restaurantes);
        // An empty result disables the map button, which is the condition awaited here.
        Recorrido.esperar("la lista vacía", () -> !restaurantes.findViewById(R.id.b_ver_mapa).isEnabled());
        restaurantes.findViewById(R.id.b_filtrar).performClick();
        FiltrosUbicacionesActivity todos = Recorrido.siguiente(restaurantes, FiltrosUbicacionesActivity.class);
        todos.findViewById(R.id.b_ver_todos).performClick();
        Recorrido.devolver(todos, restaurantes);
        Recorrido.esperar("todos", () -> restaurantes.findViewById(R.id.cargando).getVisibility() == View.GONE
                && restaurantes.findViewById(R.id.b_ar).isEnabled());
        assertTrue(restaurantes.findViewById(R.id.b_ver_mapa).isEnabled());

        // Museos is a plain list: a row opens the place on its map.
        ListadoActivity museos = Recorrido.abrirSector(menu, "Turismo/Museos");
        final ListView listaMuseos = museos.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("los museos", () -> listaMuseos.getAdapter() != null);
        Recorrido.tocarFila(listaMuseos, 1);
        Recorrido.siguiente(museos, UbicacionDetalleMapaActivity.class);

        // Without a connection the list says so and closes.
        Recorrido.conexion(false);
        ListadoActivity sinRed = Recorrido.abrirSector(menu, "Turismo/Museos");
        // Opening the list without a connection shows this dialog. Confirming it must finish the
        // list screen.
        assertEquals(menu.getString(R.string.necesitas_conexion_datos), Recorrido.mensaje());
        Recorrido.pulsar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(sinRed.isFinishing());
    }
}
