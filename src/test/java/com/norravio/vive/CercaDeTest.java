package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.norravio.vive.online.FiltrosCercaDeActivity;
import com.norravio.vive.online.ListadoCercaDeActivity;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class CercaDeTest extends ConServidor {

    @Test
    public void cercaDeMiListaLoMasCercanoSeFiltraPorTipoYSeBuscaCercaDeUnSitio() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        ListadoCercaDeActivity cerca = Recorrido.abrirSector(menu, "Cerca de mí");
        final ListView lista = cerca.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("la lista", () -> lista.getAdapter() != null);
        // The list holds 20 entries, nearest first.
        assertEquals(20, Recorrido.nombres(lista).size());
        assertEquals(List.of("Torre del Reloj", "Hotel Plaza", "Hostal Central"), Recorrido.nombres(lista).subList(0, 3));

        // Filtrar: only Monumentos and Alojamientos.
        cerca.findViewById(R.id.b_filtrar).performClick();
        FiltrosCercaDeActivity filtros = Recorrido.siguiente(cerca, FiltrosCercaDeActivity.class);
        final ListView tipos = filtros.findViewById(R.id.lv_filtros);
        Recorrido.esperar("los tipos", () -> tipos.getAdapter() != null);
        // Rows 1 and 4 are toggled: Monumentos and Alojamientos.
        Recorrido.tocarFila(tipos, 1);
        Recorrido.tocarFila(tipos, 4);
        filtros.findViewById(R.id.b_ver_resultados).performClick();
        Recorrido.devolver(filtros, cerca);
        // The six remaining places keep the distance order of the full list, with the same first
        // three.
        Recorrido.esperar("la lista filtrada", () -> Recorrido.nombres(lista).size() == 6);
        assertEquals(List.of("Torre del Reloj", "Hotel Plaza", "Hostal Central", "Arco de la Villa", "Hotel Jardín",
                "Palacio Nuevo"), Recorrido.nombres(lista));

        cerca.findViewById(R.id.b_ver_mapa).performClick();
        ListadoPuntosMapaCercaDeActivity mapa = Recorrido.siguiente(cerca, ListadoPuntosMapaCercaDeActivity.class);
        final GoogleMap map = Recorrido.mapa(mapa);
        Recorrido.esperar("los marcadores", () -> map.getMarkers().size() == 6);
        // Tapping the first marker's info window opens that place's detail.
        map.performInfoWindowClick(map.getMarkers().get(0));
        Recorrido.siguiente(mapa, NuevaUbicacionDetalleActivity.class);

        // A search that matches nothing: AR has no first place to measure and does nothing.
        final EditText buscar = cerca.findViewById(R.id.et_buscar);
        buscar.setText("zzz");
        Recorrido.esperar("sin resultados", () -> cerca.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        // With no results the AR button must not act; the flow just carries on.
        cerca.findViewById(R.id.b_ar).performClick();
        // Clearing the text brings back the six filtered places, so the filter outlived the
        // search.
        buscar.setText("");
        Recorrido.esperar("la lista filtrada", () -> Recorrido.nombres(lista).size() == 6);

        // The first place's sheet → "cerca de": the places near it, itself left out.
        Recorrido.tocarFila(lista, 1);
        NuevaUbicacionDetalleActivity torre = Recorrido.siguiente(cerca, NuevaUbicacionDetalleActivity.class);
        // The near-places module gets its listener only once the detail has loaded, so clicking
        // earlier would do nothing.
        Recorrido.esperar("la ficha", () -> torre.findViewById(R.id.mod_ubicaciones_cercanas).hasOnClickListeners());
        torre.findViewById(R.id.mod_ubicaciones_cercanas).performClick();
        ListadoCercaDeActivity cercaDeLaTorre = Recorrido.siguiente(torre, ListadoCercaDeActivity.class);
        final ListView lista2 = cercaDeLaTorre.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("la lista", () -> lista2.getAdapter() != null);
        // 19 = the 20 nearest minus the place itself, which is left out.
        assertEquals(19, Recorrido.nombres(lista2).size());
        assertEquals("Hotel Plaza", Recorrido.nombres(lista2).get(0));
        assertEquals(menu.getString(R.string.titulo_ubicaciones_cercanas) + " Torre del Reloj",
                ((TextView) cercaDeLaTorre.findViewById(R.id.nav_top_title)).getText().toString());

        // The same filter once the server has none of those places: map and AR go off, and come
        // back with all the places.
        server.updateSeed("DELETE FROM ubicaciones WHERE SectorID IN (101, 116)");
        cerca.findViewById(R.id.b_filtrar).performClick();
        FiltrosCercaDeActivity igual = Recorrido.siguiente(cerca, FiltrosCercaDeActivity.class);
        final ListView mismosTipos = igual.findViewById(R.id.lv_filtros);
        Recorrido.esperar("los tipos", () -> mismosTipos.getAdapter() != null);
        // No rows are tapped, so the earlier selection is sent again and now matches nothing.
        igual.findViewById(R.id.b_ver_resultados).performClick();
        Recorrido.devolver(igual, cerca);
        // An empty list disables the map button.
        Recorrido.esperar("la lista vacía", () -> !cerca.findViewById(R.id.b_ver_mapa).isEnabled());
        cerca.findViewById(R.id.b_filtrar).performClick();
        FiltrosCercaDeActivity todos = Recorrido.siguiente(cerca, FiltrosCercaDeActivity.class);
        todos.findViewById(R.id.b_ver_todos).performClick();
        Recorrido.devolver(todos, cerca);
        Recorrido.esperar("todos", () -> cerca.findViewById(R.id.b_ar).isEnabled());
        assertTrue(cerca.findViewById(R.id.b_ver_mapa).isEnabled());

        // The user refuses the location permission: near me says it needs the GPS and closes.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ListadoCercaDeActivity sinGps = Recorrido.abrirSector(menu, "Cerca de mí");
        ShadowActivity.PermissionsRequest pedido = shadowOf(sinGps).getLastRequestedPermission();
        // The refusal is sent back with the request code and permissions that the activity itself
        // used when asking.
        sinGps.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(menu.getString(R.string.requiere_gps_cercade), Recorrido.mensaje());
        Recorrido.pulsar(DialogInterface.BUTTON_POSITIVE);
        // Accepting the message closes the screen.
        assertTrue(sinGps.isFinishing());
    }
}
