/*
 * Checks the offers screen in three cases. It lists the area's offers in server order, each
 * opening its place's sheet, and it lists only one place's offers when opened with that place's
 * id. It also covers an offer whose place is in a sector the local table lacks. The helper lugares
 * turns an adapter into its place ids, so a whole list is compared in one assertion.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.models.Oferta;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class OfertasTest extends ConServidor {

    @Test
    public void lasOfertasDeLaZonaODeUnSitioSeListanYAbrenSuFicha() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        OfertasActivity todas = Recorrido.abrirSector(menu, "Ofertas");
        final ListView lista = todas.findViewById(R.id.lv_ofertas);
        Recorrido.esperar("las ofertas", () -> lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
        // The area's offers come in this place order. Tapping row 0 opens the sheet of place 1008
        // by id.
        assertEquals(List.of(1008, 1006, 1019), lugares(lista.getAdapter()));
        Recorrido.tocarFila(lista, 0);
        Intent ficha = shadowOf(todas).getNextStartedActivity();
        assertEquals(NuevaUbicacionDetalleActivity.class.getName(), ficha.getComponent().getClassName());
        assertEquals(1008, ficha.getIntExtra("ubicacionId", -1));

        // From a place's sheet: only that place's offers.
        Intent delHotel = new Intent(menu, OfertasActivity.class)
                .putExtra("sector", GestorSectores.getInstance(menu).getSectorWithId(menu, "8")).putExtra("ubicacionId", 1008);
        OfertasActivity delSitio = Recorrido.abrir(delHotel);
        final ListView lista2 = delSitio.findViewById(R.id.lv_ofertas);
        Recorrido.esperar("la oferta del hotel", () -> lista2.getAdapter() != null && lista2.getAdapter().getCount() > 0);
        assertEquals(List.of(1008), lugares(lista2.getAdapter()));

        // The server has since put the market in a new sector, which the local table lacks: its
        // offer shows uncoloured and opens nothing.
        server.updateSeed("INSERT INTO sectores VALUES (401, 4, 'Mercados', 'Markets', 'compras/mercados/', 1, 0x00897B, 6, 42, 6, 3)");
        server.updateSeed("UPDATE ubicaciones SET SectorID = 401 WHERE UbicacionID = 1019");
        OfertasActivity otraVez = Recorrido.abrirSector(menu, "Ofertas");
        final ListView lista3 = otraVez.findViewById(R.id.lv_ofertas);
        Recorrido.esperar("las ofertas", () -> lista3.getAdapter() != null && lista3.getAdapter().getCount() == 3);
        // Its row, even when reused from a sector's offer, keeps the plain colours.
        View fila = lista3.getAdapter().getView(2, lista3.getAdapter().getView(0, null, lista3), lista3);
        assertEquals(otraVez.getResources().getColor(R.color.text_normal_color),
                ((TextView) fila.findViewById(R.id.tv_offer_precio)).getCurrentTextColor());
        Recorrido.tocarFila(lista3, 2);
        // Tapping that row must start no activity.
        assertNull(shadowOf(otraVez).getNextStartedActivity());
    }

    /**
     * Collects one place id per adapter item, in adapter order. An empty adapter gives an empty
     * list.
     */
    private static List<Integer> lugares(ListAdapter adapter) {
        List<Integer> lugares = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            lugares.add(((Oferta) adapter.getItem(i)).getUbicacionId());
        }
        return lugares;
    }
}
