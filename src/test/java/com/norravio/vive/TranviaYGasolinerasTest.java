package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.norravio.vive.models.Gasolinera;
import com.norravio.vive.online.ListadoPuntosMapaActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TranviaYGasolinerasTest extends ConServidor {

    @Test
    public void elTranviaDaSusProximasSalidasYLasGasolinerasSeOrdenanPorPrecioYDistancia() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // The tram stop: its two directions and the wait for each, from the timetable.
        final TranviaDetalleActivity parada = tranvia(menu);
        Recorrido.esperar("las salidas", () -> Recorrido.texto(parada, R.id.tv_linea1).length() > 0);
        assertEquals("Línea 1 - Estación", Recorrido.texto(parada, R.id.tv_linea1));
        assertEquals("Línea 1 - Campus", Recorrido.texto(parada, R.id.tv_linea2));
        assertTrue(Recorrido.texto(parada, R.id.tv_linea1_tiempo).matches("\\d+ min|A las .*|Sin servicio .*"));

        // A stop the server has no times for.
        server.updateSeed("DELETE FROM tranvia");
        final TranviaDetalleActivity sinHorario = tranvia(menu);
        Recorrido.esperar("el aviso", () -> sinHorario.getString(R.string.fallo_tranvia).equals(mensajeSiHay()));

        // Gasolineras → Gasolina 95: the stations within 20 km with its price, by price and by distance.
        SeleccionaCombustibleActivity combustibles = Recorrido.abrirSector(menu, "Gasolineras");
        ListView fuel = combustibles.findViewById(R.id.lv_combustibles);
        Recorrido.tocarFila(fuel, 0);
        final ListadoGasolinerasActivity gasolineras = Recorrido.siguiente(combustibles, ListadoGasolinerasActivity.class);
        final ListView lista = gasolineras.findViewById(R.id.lv_gasolineras);
        Recorrido.esperar("las gasolineras", () -> lista.getAdapter() != null);
        gasolineras.findViewById(R.id.b_precios).performClick();
        assertEquals(List.of("1,569 €", "1,589 €", "1,599 €"), precios(lista.getAdapter()));
        gasolineras.findViewById(R.id.b_distancia).performClick();
        assertEquals(List.of("1,589 €", "1,569 €", "1,599 €"), precios(lista.getAdapter()));

        gasolineras.findViewById(R.id.b_mapa).performClick();
        GasolinerasMapa mapa = Recorrido.siguiente(gasolineras, GasolinerasMapa.class);
        final GoogleMap map = Recorrido.mapa(mapa);
        Recorrido.esperar("los marcadores", () -> map.getMarkers().size() == 3);
        Recorrido.tocarFila(lista, 0);
        Recorrido.siguiente(gasolineras, GasolineraMapaDetalle.class);

        // Biodiésel: only the one station that sells it.
        Recorrido.tocarFila(fuel, fuel.getAdapter().getCount() - 1);
        final ListadoGasolinerasActivity bio = Recorrido.siguiente(combustibles, ListadoGasolinerasActivity.class);
        final ListView listaBio = bio.findViewById(R.id.lv_gasolineras);
        Recorrido.esperar("las gasolineras", () -> listaBio.getAdapter() != null);
        assertEquals(List.of("1,399 €"), precios(listaBio.getAdapter()));
    }

    private static TranviaDetalleActivity tranvia(MenuPrincipalActivity menu) throws Exception {
        ListadoPuntosMapaActivity mapa = Recorrido.abrirSector(menu, "Transporte/Tranvía");
        final GoogleMap map = Recorrido.mapa(mapa);
        Recorrido.esperar("la parada", () -> !map.getMarkers().isEmpty());
        map.performInfoWindowClick(map.getMarkers().get(0));
        return Recorrido.siguiente(mapa, TranviaDetalleActivity.class);
    }

    private static String mensajeSiHay() {
        return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null : Recorrido.mensaje();
    }


    private static List<String> precios(ListAdapter adapter) {
        List<String> precios = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            precios.add(((Gasolinera) adapter.getItem(i)).getPrecio());
        }
        return precios;
    }
}
