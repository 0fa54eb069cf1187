/*
 * Runs "near me" and the sector maps offline from the local package. Distances are computed on the
 * device, places are filtered by tag, a route comes from the package's KML, and bus stops are
 * filtered by line, also across a recreated map screen. The tram stop opens its arrivals. The seed
 * is changed before the package is taken, so the tram's empty line filter depends on that first
 * step.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norravio.vive.offline.FiltrosCercaDeOfflineActivity;
import com.norravio.vive.offline.FiltrosTransporteOfflineActivity;
import com.norravio.vive.offline.ListadoCercaDeOfflineActivity;
import com.norravio.vive.offline.ListadoPuntosMapaCercaDeOfflineActivity;
import com.norravio.vive.offline.ListadoPuntosMapaOfflineActivity;
import com.norravio.vive.offline.NuevaUbicacionDetalleOfflineActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CercaDeYMapasOfflineTest extends ConServidor {

    @Test
    public void offlineCercaDeMiYLosMapasSalenDeLaBaseDeDatosLocal() throws Exception {
        // The package has no characteristics for the tram.
        server.updateSeed("DELETE FROM caracteristicas WHERE SectorID = 45");
        MenuPrincipalActivity menu = Recorrido.pasarAOffline(Recorrido.primeraEjecucion(0, 0, 0));
        // Connection cut only after the package has been taken.
        Recorrido.conexion(false);

        // Near me: distances computed on the device, nearest first.
        ListadoCercaDeOfflineActivity cerca = Recorrido.abrirSector(menu, "Cerca de mí");
        final ListView lista = cerca.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("la lista", () -> lista.getAdapter() != null);
        assertEquals(20, Recorrido.nombres(lista).size());
        // Same order as the online list, now computed locally.
        assertEquals(List.of("Torre del Reloj", "Hotel Plaza", "Hostal Central"), Recorrido.nombres(lista).subList(0, 3));

        cerca.findViewById(R.id.b_filtrar).performClick();
        FiltrosCercaDeOfflineActivity filtros = Recorrido.siguiente(cerca, FiltrosCercaDeOfflineActivity.class);
        final ListView tipos = filtros.findViewById(R.id.lv_filtros);
        Recorrido.esperar("los tipos", () -> tipos.getAdapter() != null);
        // Finds the row by tag name, so the test does not depend on the row order.
        Recorrido.tocarFila(tipos, indice(tipos, "Alojamientos"));
        filtros.findViewById(R.id.b_ver_resultados).performClick();
        Recorrido.devolver(filtros, cerca);
        // Only the three lodgings remain, in distance order.
        Recorrido.esperar("la lista filtrada", () -> Recorrido.nombres(lista).equals(List.of("Hotel Plaza", "Hostal Central", "Hotel Jardín")));

        cerca.findViewById(R.id.b_ver_mapa).performClick();
        ListadoPuntosMapaCercaDeOfflineActivity mapaCerca = Recorrido.siguiente(cerca, ListadoPuntosMapaCercaDeOfflineActivity.class);
        final GoogleMap map = Recorrido.mapa(mapaCerca);
        Recorrido.esperar("los marcadores", () -> map.getMarkers().size() == 3);
        map.performInfoWindowClick(map.getMarkers().get(0));
        Recorrido.siguiente(mapaCerca, NuevaUbicacionDetalleOfflineActivity.class);

        // A sector's map: its places and the route from the package's KML.
        ListadoPuntosMapaOfflineActivity rutas = Recorrido.abrirSector(menu, "Turismo/Rutas");
        final GoogleMap mapaRutas = Recorrido.mapa(rutas);
        // One marker and one polyline: the route's start and its line.
        Recorrido.esperar("la ruta", () -> titulos(mapaRutas).equals(List.of("Ruta del Río")) && mapaRutas.getPolylines().size() == 1);
        mapaRutas.performInfoWindowClick(mapaRutas.getMarkers().get(0));
        Recorrido.siguiente(rutas, NuevaUbicacionDetalleOfflineActivity.class);

        // Autobuses → Filtrar → Línea 2.
        ListadoPuntosMapaOfflineActivity buses = Recorrido.abrirSector(menu, "Transporte/Autobuses");
        final GoogleMap mapaBuses = Recorrido.mapa(buses);
        // Both bus stops before filtering.
        Recorrido.esperar("las paradas", () -> titulos(mapaBuses).size() == 2);
        buses.findViewById(R.id.b_filtrar).performClick();
        FiltrosTransporteOfflineActivity lineas = Recorrido.siguiente(buses, FiltrosTransporteOfflineActivity.class);
        final ListView listaLineas = lineas.findViewById(R.id.lv_filtros);
        Recorrido.esperar("las líneas", () -> listaLineas.getAdapter() != null);
        // Row 1 is Línea 2.
        Recorrido.tocarFila(listaLineas, 1);
        lineas.findViewById(R.id.b_ver_resultados).performClick();
        Recorrido.devolver(lineas, buses);
        Recorrido.esperar("la parada de la línea 2", () -> titulos(mapaBuses).equals(List.of("Parada Estación")));
        // Turned on the filter screen: the map screen comes back and gets the filter before its map.
        Bundle estado = new Bundle();
        // The map screen's state is saved as a configuration change would save it.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(buses, estado);
        // Rebuilt from the same intent and saved state, and only created and started. The filter
        // result is therefore delivered below before the map is fetched.
        ListadoPuntosMapaOfflineActivity vuelta = Robolectric.buildActivity(ListadoPuntosMapaOfflineActivity.class, buses.getIntent())
                .create(estado).start().get();
        // Replays the filter screen's recorded result intent into the rebuilt screen.
        shadowOf(vuelta).receiveResult(lineas.getIntent(), 0, shadowOf(lineas).getResultIntent());
        final GoogleMap mapaVuelta = Recorrido.mapa(vuelta);
        // The rebuilt map still shows only the filtered stop.
        Recorrido.esperar("la parada tras el giro", () -> titulos(mapaVuelta).equals(List.of("Parada Estación")));

        // Tranvía: the stop opens its arrivals.
        ListadoPuntosMapaOfflineActivity tranvia = Recorrido.abrirSector(menu, "Transporte/Tranvía");
        final GoogleMap mapaTranvia = Recorrido.mapa(tranvia);
        Recorrido.esperar("la parada", () -> mapaTranvia.getMarkers().size() == 1);
        mapaTranvia.performInfoWindowClick(mapaTranvia.getMarkers().get(0));
        Recorrido.siguiente(tranvia, TranviaDetalleActivity.class);
        // Its filter has no lines to list.
        tranvia.findViewById(R.id.b_filtrar).performClick();
        FiltrosTransporteOfflineActivity sinLineas = Recorrido.siguiente(tranvia, FiltrosTransporteOfflineActivity.class);
        final ListView lvLineas = sinLineas.findViewById(R.id.lv_filtros);
        Recorrido.esperar("el filtro", () -> lvLineas.getAdapter() != null);
        // The adapter exists but is empty, since the tram's characteristics were deleted at the
        // start.
        assertEquals(0, lvLineas.getAdapter().getCount());
    }

    /**
     * Marker titles in getMarkers order.
     */
    private static List<String> titulos(GoogleMap mapa) {
        List<String> titulos = new ArrayList<>();
        for (Marker m : mapa.getMarkers()) {
            titulos.add(m.getTitle());
        }
        return titulos;
    }

    /** The row of a filter list whose tag has this name. */
    private static int indice(ListView lista, String nombre) {
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (nombre.equals(((com.norravio.vive.models.Tag) lista.getAdapter().getItem(i)).getTag())) {
                return i;
            }
        }
        throw new AssertionError("Sin " + nombre);
    }
}
