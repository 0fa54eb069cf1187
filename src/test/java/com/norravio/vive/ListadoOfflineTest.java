/*
 * Walks the offline listings end to end. It seeds the fake server, moves the app to offline mode
 * and cuts the connection, then checks several screens against the local database: the restaurant,
 * museum and pharmacy lists, the characteristic filter, the search box and the detail sheets. Each
 * step waits through Recorrido.esperar for a view condition before asserting, because the lists
 * are not filled on the spot. ListadoOnlineTest runs the same flows online, so a difference
 * between the two tests points at the offline path.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norravio.vive.offline.FiltrosUbicacionesOfflineActivity;
import com.norravio.vive.offline.ListadoOfflineActivity;
import com.norravio.vive.offline.ListadoSinCoordenadasOfflineActivity;
import com.norravio.vive.offline.NuevaUbicacionDetalleOfflineActivity;
import com.norravio.vive.offline.NuevaUbicacionSinCoordenadasDetalleOfflineActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class ListadoOfflineTest extends ConServidor {

    @Test
    public void offlineLasListasSalenDeLaBaseDeDatosLocalConSusFiltrosYBusqueda() throws Exception {
        // Farmacia López has a video and two photos.
        server.updateSeed("INSERT INTO videos VALUES (1021, 'FarmaLopez01', '', 1)");
        // The video row and these two image rows all belong to place 1021. They are seeded before
        // pasarAOffline, so they are part of the local data the later lists read.
        server.updateSeed("INSERT INTO imagenesubicacion VALUES (1, 1021, 1), (2, 1021, 2)");
        // The Museo de la Ciudad is recommended until today, which still counts.
        server.updateSeed("UPDATE ubicaciones SET RecomendadoHasta = date('now', 'localtime') WHERE UbicacionID = 1004");
        // pasarAOffline runs after the seed changes and before conexion(false), while the server
        // can still be reached.
        MenuPrincipalActivity menu = Recorrido.pasarAOffline(Recorrido.primeraEjecucion(0, 0, 0));
        Recorrido.conexion(false);

        ListadoOfflineActivity restaurantes = Recorrido.abrirSector(menu, "Turismo/Restaurantes");
        final ListView lista = restaurantes.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("la lista", () -> lista.getAdapter() != null);
        // This is the unfiltered result: both restaurants, Mesón del Arco first.
        assertEquals(List.of("Mesón del Arco", "Verde Limón"), Recorrido.nombres(lista));

        // Filtrar → Cocina → Vegetariana, from the local characteristics.
        restaurantes.findViewById(R.id.b_filtrar).performClick();
        FiltrosUbicacionesOfflineActivity filtros = Recorrido.siguiente(restaurantes, FiltrosUbicacionesOfflineActivity.class);
        final ListView caracteristicas = filtros.findViewById(R.id.lv_filtros);
        Recorrido.esperar("las características", () -> caracteristicas.getAdapter() != null);
        // Row 0 of the characteristics is Cocina. Item 1 of its tag dialog is Vegetariana, and the
        // positive button confirms it.
        Recorrido.tocarFila(caracteristicas, 0);
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        tags.getListView().performItemClick(null, 1, 1);
        Recorrido.pulsar(DialogInterface.BUTTON_POSITIVE);
        filtros.findViewById(R.id.b_ver_resultados).performClick();
        // devolver hands the filter screen's result back to the list, which must narrow to the one
        // vegetarian restaurant.
        Recorrido.devolver(filtros, restaurantes);
        Recorrido.esperar("la lista filtrada", () -> Recorrido.nombres(lista).equals(List.of("Verde Limón")));

        EditText buscar = restaurantes.findViewById(R.id.et_buscar);
        // "zzz" matches no name, so the no-result text shows. "verde" brings one match back and
        // hides that text again.
        buscar.setText("zzz");
        Recorrido.esperar("sin resultados", () -> restaurantes.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        buscar.setText("verde");
        Recorrido.esperar("el resultado", () -> restaurantes.findViewById(R.id.tv_no_result).getVisibility() == View.GONE);
        // With one match shown, position 1 opens it, so the first place sits at position 1. For
        // the same reason, position 2 in the pharmacy list below opens its second name.
        Recorrido.tocarFila(lista, 1);
        final NuevaUbicacionDetalleOfflineActivity ficha = Recorrido.siguiente(restaurantes, NuevaUbicacionDetalleOfflineActivity.class);
        Recorrido.esperar("la ficha", () -> "Verde Limón".equals(Recorrido.texto(ficha, R.id.tv_nombre_ubicacion)));

        // Museos: a plain list; a row opens the place on its map.
        ListadoOfflineActivity museos = Recorrido.abrirSector(menu, "Turismo/Museos");
        final ListView listaMuseos = museos.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("los museos", () -> listaMuseos.getAdapter() != null);
        assertEquals(List.of("Museo de la Ciudad", "Museo del Agua"), Recorrido.nombres(listaMuseos));
        // Adapter position 1 is the first museum, the one recommended until today, and its star
        // view must be visible.
        assertEquals(View.VISIBLE, listaMuseos.getAdapter().getView(1, null, listaMuseos).findViewById(R.id.img_recomendado).getVisibility());
        Recorrido.tocarFila(listaMuseos, 1);
        // A museum row opens the map detail screen, not a sheet.
        Recorrido.siguiente(museos, UbicacionDetalleMapaActivity.class);

        // Farmacias: no coordinates, so no distances; the sheet without a map.
        ListadoSinCoordenadasOfflineActivity farmacias = Recorrido.abrirSector(menu, "Farmacias");
        final ListView listaFarmacias = farmacias.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("las farmacias", () -> listaFarmacias.getAdapter() != null);
        assertEquals(List.of("Farmacia 24 horas", "Farmacia López"), Recorrido.nombres(listaFarmacias));
        Recorrido.tocarFila(listaFarmacias, 2);
        final NuevaUbicacionSinCoordenadasDetalleOfflineActivity farmacia =
                Recorrido.siguiente(farmacias, NuevaUbicacionSinCoordenadasDetalleOfflineActivity.class);
        Recorrido.esperar("la ficha", () -> "Farmacia López".equals(Recorrido.texto(farmacia, R.id.tv_nombre_ubicacion)));
        // The phone number is read from the seeded place record through the local copy.
        assertEquals("910000021", Recorrido.texto(farmacia, R.id.tv_telefono));
        // Back from elsewhere on a later page, its video plays on the first page.
        Recorrido.videoTrasVolver(farmacia);
    }
}
