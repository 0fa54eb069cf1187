/*
 * Drives the app against the test server through the tram stop and the fuel stations. It checks
 * the tram stop's two directions and wait text, then the failure message once the tram timetable
 * is deleted, and an empty line filter once sector 45's characteristics are deleted. The fuel part
 * covers the list sorted by price and by distance, its map, a rotation, a search with no match and
 * the last fuel type. The DELETEs passed to server.updateSeed are never restored here, so each
 * later step runs against the reduced data. The private helpers open the stop, read the latest
 * dialog message and collect list prices.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.norravio.vive.models.Gasolinera;
import com.norravio.vive.online.FiltrosTransporteActivity;
import com.norravio.vive.online.ListadoPuntosMapaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class TranviaYGasolinerasTest extends ConServidor {

    @Test
    public void elTranviaDaSusProximasSalidasYLasGasolinerasSeOrdenanPorPrecioYDistancia() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // The tram stop: its two directions and the wait for each, from the timetable.
        final TranviaDetalleActivity parada = tranvia(menu);
        // Waits for the first direction's text to be filled in, since the times are loaded after
        // the screen opens.
        Recorrido.esperar("las salidas", () -> Recorrido.texto(parada, R.id.tv_linea1).length() > 0);
        assertEquals("Línea 1 - Estación", Recorrido.texto(parada, R.id.tv_linea1));
        assertEquals("Línea 1 - Campus", Recorrido.texto(parada, R.id.tv_linea2));
        // Only the format is checked, because the wait depends on the clock: "7 min" matches the
        // first form, a later departure the "A las" form, and no more service the last form.
        assertTrue(Recorrido.texto(parada, R.id.tv_linea1_tiempo).matches("\\d+ min|A las .*|Sin servicio .*"));

        // A stop the server has no times for.
        server.updateSeed("DELETE FROM tranvia");
        final TranviaDetalleActivity sinHorario = tranvia(menu);
        // mensajeSiHay gives null while no dialog exists, so the equals stays false until the
        // failure dialog appears with the fallo_tranvia text.
        Recorrido.esperar("el aviso", () -> sinHorario.getString(R.string.fallo_tranvia).equals(mensajeSiHay()));

        // A transport sector with no characteristics: its filter lists none.
        server.updateSeed("DELETE FROM caracteristicas WHERE SectorID = 45");
        ListadoPuntosMapaActivity tram = Recorrido.abrirSector(menu, "Transporte/Tranvía");
        Recorrido.mapa(tram);
        tram.findViewById(R.id.b_filtrar).performClick();
        FiltrosTransporteActivity sinLineas = Recorrido.siguiente(tram, FiltrosTransporteActivity.class);
        final ListView lvLineas = sinLineas.findViewById(R.id.lv_filtros);
        // The adapter is set only once the characteristics request ends, so the row count is read
        // after that.
        Recorrido.esperar("el filtro", () -> lvLineas.getAdapter() != null);
        assertEquals(0, lvLineas.getAdapter().getCount());

        // Gasolineras → Gasolina 95: the stations within 20 km with its price, by price and by distance.
        SeleccionaCombustibleActivity combustibles = Recorrido.abrirSector(menu, "Gasolineras");
        ListView fuel = combustibles.findViewById(R.id.lv_combustibles);
        Recorrido.tocarFila(fuel, 0);
        final ListadoGasolinerasActivity gasolineras = Recorrido.siguiente(combustibles, ListadoGasolinerasActivity.class);
        final ListView lista = gasolineras.findViewById(R.id.lv_gasolineras);
        Recorrido.esperar("las gasolineras", () -> lista.getAdapter() != null);
        gasolineras.findViewById(R.id.b_precios).performClick();
        // Prices come back as the display strings from Gasolinera.getPrecio, with a comma decimal;
        // sorted by price they rise 1,569, 1,589, 1,599.
        assertEquals(List.of("1,569 €", "1,589 €", "1,599 €"), precios(lista.getAdapter()));
        gasolineras.findViewById(R.id.b_distancia).performClick();
        // Sorted by distance, the 1,589 € station comes first, so the order differs from the price
        // order.
        assertEquals(List.of("1,589 €", "1,569 €", "1,599 €"), precios(lista.getAdapter()));

        gasolineras.findViewById(R.id.b_mapa).performClick();
        GasolinerasMapa mapa = Recorrido.siguiente(gasolineras, GasolinerasMapa.class);
        final GoogleMap map = Recorrido.mapa(mapa);
        // One marker per listed station, so three.
        Recorrido.esperar("los marcadores", () -> map.getMarkers().size() == 3);
        // The row is tapped on the list screen, not on the map, so the detail opens from
        // gasolineras.
        Recorrido.tocarFila(lista, 0);
        Recorrido.siguiente(gasolineras, GasolineraMapaDetalle.class);

        // Turning the map keeps its stations.
        ActivityController<GasolinerasMapa> giro = Robolectric.buildActivity(GasolinerasMapa.class, mapa.getIntent()).setup();
        giro.recreate();
        final GoogleMap girado = Recorrido.mapa(giro.get());
        Recorrido.esperar("los marcadores tras el giro", () -> girado.getMarkers().size() == 3);

        // A search that matches no station opens an empty map.
        ((EditText) gasolineras.findViewById(R.id.et_buscar)).setText("ninguna");
        gasolineras.findViewById(R.id.b_mapa).performClick();
        GasolinerasMapa vacio = Recorrido.siguiente(gasolineras, GasolinerasMapa.class);
        final GoogleMap sinMarcadores = Recorrido.mapa(vacio);
        // With no station there is no marker count to wait for, so the wait is on the loading view
        // going away before the empty check.
        Recorrido.esperar("el mapa vacío", () -> vacio.findViewById(R.id.cargando).getVisibility() == View.GONE);
        assertTrue(sinMarcadores.getMarkers().isEmpty());

        // Biodiésel: only the one station that sells it.
        Recorrido.tocarFila(fuel, fuel.getAdapter().getCount() - 1);
        final ListadoGasolinerasActivity bio = Recorrido.siguiente(combustibles, ListadoGasolinerasActivity.class);
        final ListView listaBio = bio.findViewById(R.id.lv_gasolineras);
        Recorrido.esperar("las gasolineras", () -> listaBio.getAdapter() != null);
        assertEquals(List.of("1,399 €"), precios(listaBio.getAdapter()));
    }

    /**
     * Waits for at least one marker before get(0), which would otherwise throw on an empty list,
     * then opens the first stop through its info window.
     */
    private static TranviaDetalleActivity tranvia(MenuPrincipalActivity menu) throws Exception {
        ListadoPuntosMapaActivity mapa = Recorrido.abrirSector(menu, "Transporte/Tranvía");
        final GoogleMap map = Recorrido.mapa(mapa);
        Recorrido.esperar("la parada", () -> !map.getMarkers().isEmpty());
        map.performInfoWindowClick(map.getMarkers().get(0));
        return Recorrido.siguiente(mapa, TranviaDetalleActivity.class);
    }

    private static String mensajeSiHay() {
        // The dialog is checked first so Recorrido.mensaje is only called when a dialog exists.
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null : Recorrido.mensaje();
    }


    /**
     * Each adapter item is cast to Gasolinera, so the list must hold only stations.
     */
    private static List<String> precios(ListAdapter adapter) {
        List<String> precios = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            precios.add(((Gasolinera) adapter.getItem(i)).getPrecio());
        }
        return precios;
    }
}
