/*
 * Follows a user's favourites from the heart on a place's sheet to the list in settings. Logged
 * out, the heart only asks for a login; after Ana logs in, her server favourites are listed
 * nearest first, and a heart adds a place. With the server stopped, the heart is kept on the phone
 * and sent once the list opens again. The test then checks the list's text filter, a row's sheet,
 * the map of listed places, a filter that leaves nothing, and the offline list from local tables.
 * Its helpers open a sheet from "Cerca de mí" and open the list, each waiting for its data.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.norravio.vive.bbdd.GestorFavoritos;
import com.norravio.vive.custom.IconTextView;
import com.norravio.vive.online.ListadoCercaDeActivity;
import com.norravio.vive.online.NuevaUbicacionDetalleActivity;

import org.junit.Test;

import java.util.List;

import replacement.ReplacementServer;

public class FavoritosTest extends ConServidor {

    @Test
    public void losFavoritosSeMarcanEnLaFichaSeListanYSeEnvianAlVolverLaRed() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // Logged out, the heart asks for a login.
        NuevaUbicacionDetalleActivity museo = ficha(menu, "Museo del Agua");
        museo.findViewById(R.id.b_favorito).performClick();
        assertEquals(museo.getString(R.string.u_necesitas_login), Recorrido.mensaje());
        // The heart stays off, since nothing was saved.
        assertFalse(((IconTextView) museo.findViewById(R.id.b_favorito)).getStatus());

        // Ana logs in: her favourites from the server, nearest first.
        UsuarioActivity usuario = Recorrido.abrir(new android.content.Intent(menu, UsuarioActivity.class));
        ((EditText) usuario.findViewById(R.id.et_email)).setText("ana@correo.example");
        ((EditText) usuario.findViewById(R.id.et_pass)).setText("secreto1");
        usuario.findViewById(R.id.b_iniciar_sesion).performClick();
        Recorrido.esperar("la sesión", usuario::isFinishing);
        assertEquals(List.of("Torre del Reloj", "Hotel Plaza", "Farmacia López"), Recorrido.nombres(misFavoritos(menu)));

        // The heart adds a place.
        museo = ficha(menu, "Museo del Agua");
        museo.findViewById(R.id.b_favorito).performClick();
        // Saving goes through the server, so the test waits on the local store rather than the
        // screen.
        Recorrido.esperar("el favorito guardado", () -> GestorFavoritos.getInstance(menu).isFavorite(1005));
        // Three favourites from the server plus the one just added give 4.
        assertEquals(4, Recorrido.nombres(misFavoritos(menu)).size());

        // Without the server the heart is kept on the phone, and sent when the list opens again.
        NuevaUbicacionDetalleActivity ciudad = ficha(menu, "Museo de la Ciudad");
        // The server stops only after the sheet has loaded, so only the heart's request finds no
        // server.
        server.stop();
        ciudad.findViewById(R.id.b_favorito).performClick();
        Recorrido.esperar("el favorito local", () -> GestorFavoritos.getInstance(menu).isFavorite(1004));
        assertTrue(((IconTextView) ciudad.findViewById(R.id.b_favorito)).getStatus());
        // A new proxy goes into the shared server field; opening the list below is what sends the
        // heart that was kept.
        server = ReplacementServer.startAsProxy();
        ListView lista = misFavoritos(menu);
        assertTrue(Recorrido.nombres(lista).contains("Museo de la Ciudad"));

        // The text filter, a row's sheet, and the map of those with coordinates.
        MisFavoritosActivity favoritos = (MisFavoritosActivity) lista.getContext();
        ((EditText) favoritos.findViewById(R.id.et_buscar)).setText("hotel");
        // The filter "hotel" matches "Hotel Plaza" regardless of case, as the expected list shows.
        Recorrido.esperar("el filtro", () -> Recorrido.nombres(lista).equals(List.of("Hotel Plaza")));
        // Position 1 is the first place, as in ficha, where a position is one more than the index
        // in nombres.
        Recorrido.tocarFila(lista, 1);
        Recorrido.siguiente(favoritos, NuevaUbicacionDetalleActivity.class);
        favoritos.findViewById(R.id.b_ver_mapa).performClick();
        ListadoPuntosMapaFavoritosActivity mapa = Recorrido.siguiente(favoritos, ListadoPuntosMapaFavoritosActivity.class);
        final GoogleMap map = Recorrido.mapa(mapa);
        Recorrido.esperar("el marcador", () -> map.getMarkers().size() == 1);
        // A filter that leaves none: its map is empty, and does not fail.
        ((EditText) favoritos.findViewById(R.id.et_buscar)).setText("zzz");
        Recorrido.esperar("la lista vacía", () -> Recorrido.nombres(lista).isEmpty());
        // With no place listed, AR has no first place to measure and does nothing.
        favoritos.findViewById(R.id.b_ar).performClick();
        favoritos.findViewById(R.id.b_ver_mapa).performClick();
        final ListadoPuntosMapaFavoritosActivity vacio = Recorrido.siguiente(favoritos, ListadoPuntosMapaFavoritosActivity.class);
        Recorrido.mapa(vacio);
        // The map screen hides its loading view once it is done, here with no place to mark.
        Recorrido.esperar("el mapa vacío", () -> vacio.findViewById(R.id.cargando).getVisibility() == android.view.View.GONE);

        // Offline, the list comes from the phone's own tables.
        MenuPrincipalActivity offline = Recorrido.pasarAOffline(menu);
        Recorrido.conexion(false);
        assertTrue(Recorrido.nombres(misFavoritos(offline)).contains("Hotel Plaza"));
    }

    /** A place's sheet, from "Cerca de mí". */
    private static NuevaUbicacionDetalleActivity ficha(MenuPrincipalActivity menu, String nombre) throws Exception {
        ListadoCercaDeActivity cerca = Recorrido.abrirSector(menu, "Cerca de mí");
        final ListView lista = cerca.findViewById(R.id.lv_ubicaciones);
        Recorrido.esperar("la lista", () -> lista.getAdapter() != null);
        // If the name is not listed, indexOf gives -1 and position 0 is tapped.
        Recorrido.tocarFila(lista, 1 + Recorrido.nombres(lista).indexOf(nombre));
        final NuevaUbicacionDetalleActivity ficha = Recorrido.siguiente(cerca, NuevaUbicacionDetalleActivity.class);
        // The sheet fills in after it opens, so the wait compares its shown name with the one
        // asked for.
        Recorrido.esperar("la ficha", () -> nombre.equals(((TextView) ficha.findViewById(R.id.tv_nombre_ubicacion)).getText().toString()));
        return ficha;
    }

    /** Ajustes → Mis favoritos, once loaded. */
    private static ListView misFavoritos(MenuPrincipalActivity menu) throws Exception {
        menu.findViewById(R.id.b_opciones).performClick();
        NuevaConfiguracionActivity ajustes = Recorrido.siguiente(menu, NuevaConfiguracionActivity.class);
        ajustes.findViewById(R.id.b_mis_favoritos).performClick();
        MisFavoritosActivity favoritos = Recorrido.siguiente(ajustes, MisFavoritosActivity.class);
        final ListView lista = favoritos.findViewById(R.id.lv_ubicaciones);
        // Each call opens a new list screen, so each call reloads the favourites.
        Recorrido.esperar("los favoritos", () -> lista.getAdapter() != null);
        return lista;
    }
}
