/*
 * Checks the sector map screen against the fake server. A route sector must draw its place and one
 * polyline. A monuments map must toggle satellite view and open a sheet from an info window. The
 * bus map narrows by line through its filter screen and keeps that filter when the screen is
 * recreated, and a tram stop opens its arrivals. Markers and polylines are read from the GoogleMap
 * that Recorrido.mapa returns, and every count is awaited before any assertion on it.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norravio.vive.online.FiltrosTransporteActivity;
import com.norravio.vive.online.ListadoPuntosMapaActivity;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapaOnlineTest extends ConServidor {

    @Test
    public void elMapaDeUnSectorMuestraSusSitiosYRutasYSeFiltra() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // Rutas: its place, and the sector's route from the package's KML.
        ListadoPuntosMapaActivity rutas = Recorrido.abrirSector(menu, "Turismo/Rutas");
        final GoogleMap mapaRutas = Recorrido.mapa(rutas);
        // One marker stands for the route's place and one polyline for the route drawn from the
        // package's KML.
        Recorrido.esperar("la ruta", () -> mapaRutas.getMarkers().size() == 1 && mapaRutas.getPolylines().size() == 1);
        assertEquals("Ruta del Río", mapaRutas.getMarkers().get(0).getTitle());

        // Monumentos: three markers; satellite toggles; an info window opens the sheet.
        ListadoPuntosMapaActivity monumentos = Recorrido.abrirSector(menu, "Turismo/Monumentos");
        final GoogleMap mapa = Recorrido.mapa(monumentos);
        Recorrido.esperar("los marcadores", () -> mapa.getMarkers().size() == 3);
        // The satellite button toggles: the first press gives the hybrid type, and the second
        // returns to normal.
        monumentos.findViewById(R.id.b_satelite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa.getMapType());
        monumentos.findViewById(R.id.b_satelite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa.getMapType());
        mapa.performInfoWindowClick(marcador(mapa, "Torre del Reloj"));
        final NuevaUbicacionDetalleActivity torre = Recorrido.siguiente(monumentos, NuevaUbicacionDetalleActivity.class);
        // Its gallery (two photos and a video) and its events button.
        Recorrido.esperar("la ficha", () -> torre.findViewById(R.id.b_eventos).getVisibility() == View.VISIBLE);
        // Three pager pages, for two photos and one video. The counter reads "1/3" on the first
        // page.
        assertEquals(3, ((ViewPager) torre.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("1/3", ((TextView) torre.findViewById(R.id.tv_num_imagenes)).getText().toString());
        torre.findViewById(R.id.b_eventos).performClick();
        Intent eventos = shadowOf(torre).getNextStartedActivity();
        assertEquals(CalendarioExtendedActivity.class.getName(), eventos.getComponent().getClassName());
        // The events screen gets the tower's place id under "ubicacionId". The default of -1 would
        // show that the extra was missing.
        assertEquals(1001, eventos.getIntExtra("ubicacionId", -1));

        // Autobuses → Filtrar → Línea 2: one stop left.
        ListadoPuntosMapaActivity buses = Recorrido.abrirSector(menu, "Transporte/Autobuses");
        final GoogleMap mapaBuses = Recorrido.mapa(buses);
        // Two stops show before filtering.
        Recorrido.esperar("las paradas", () -> mapaBuses.getMarkers().size() == 2);
        buses.findViewById(R.id.b_filtrar).performClick();
        FiltrosTransporteActivity filtros = Recorrido.siguiente(buses, FiltrosTransporteActivity.class);
        final ListView lineas = filtros.findViewById(R.id.lv_filtros);
        Recorrido.esperar("las líneas", () -> lineas.getAdapter() != null);
        // Row 1 of the line list is Línea 2.
        Recorrido.tocarFila(lineas, 1);
        filtros.findViewById(R.id.b_ver_resultados).performClick();
        Recorrido.devolver(filtros, buses);
        Recorrido.esperar("la parada de la línea 2", () -> mapaBuses.getMarkers().size() == 1
                && mapaBuses.getMarkers().get(0).getTitle().equals("Parada Estación"));
        // Turned on the filter screen: the map screen comes back and gets the filter before its map.
        Bundle estado = new Bundle();
        // Saving the screen's state to a Bundle and building a new screen from it with the same
        // intent reproduces a recreation. The new screen is created and started, but not resumed,
        // before the result arrives.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(buses, estado);
        ListadoPuntosMapaActivity vuelta = Robolectric.buildActivity(ListadoPuntosMapaActivity.class, buses.getIntent()).create(estado).start().get();
        // receiveResult hands the filter screen's result intent to the recreated map, which must
        // still show only the Línea 2 stop.
        shadowOf(vuelta).receiveResult(filtros.getIntent(), 0, shadowOf(filtros).getResultIntent());
        final GoogleMap mapaVuelta = Recorrido.mapa(vuelta);
        Recorrido.esperar("la parada tras el giro", () -> mapaVuelta.getMarkers().size() == 1
                && mapaVuelta.getMarkers().get(0).getTitle().equals("Parada Estación"));

        // Tranvía: the stop's info window opens its arrivals.
        ListadoPuntosMapaActivity tranvia = Recorrido.abrirSector(menu, "Transporte/Tranvía");
        final GoogleMap mapaTranvia = Recorrido.mapa(tranvia);
        Recorrido.esperar("la parada", () -> mapaTranvia.getMarkers().size() == 1);
        // The tram map has a single marker, the stop, and its info window opens the arrivals
        // screen.
        mapaTranvia.performInfoWindowClick(mapaTranvia.getMarkers().get(0));
        Recorrido.siguiente(tranvia, TranviaDetalleActivity.class);
    }

    /**
     * Returns the first marker, in getMarkers order, whose title equals titulo. If none matches,
     * it throws AssertionError naming the title, so the test fails there.
     */
    private static Marker marcador(GoogleMap mapa, String titulo) {
        for (Marker m : mapa.getMarkers()) {
            if (titulo.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("Sin marcador " + titulo);
    }
}
