/*
 * Checks the offline place sheet, reached after switching the app to offline mode. For Hotel Plaza
 * it checks the distance, hours, contact rows, share text, services and legend, then the offer
 * button that appears after the server answers, and the address and directions screens. For Torre
 * del Reloj it checks the three gallery pages, the events button, and the video after coming back
 * to the screen. Last, with the connection gone, the audio guide only warns. The helper reaches a
 * sheet from whichever screen the sector opens, its list or its map.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norravio.vive.offline.ListadoOfflineActivity;
import com.norravio.vive.offline.NuevaUbicacionDetalleOfflineActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FichaOfflineTest extends ConServidor {

    @Test
    public void offlineLaFichaSaleDeLasTablasLocalesYPreguntaPorOfertasYEventos() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The SIM is set ready before any screen is built, as in FichaOnlineTest, ahead of the
        // tel: checks on the phone row.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        MenuPrincipalActivity menu = Recorrido.pasarAOffline(Recorrido.primeraEjecucion(0, 0, 0));

        final NuevaUbicacionDetalleOfflineActivity hotel = ficha(menu, "Turismo/Alojamientos", "Hotel Plaza");
        assertEquals("A 75 m", Recorrido.texto(hotel, R.id.tv_distancia));
        assertTrue(Recorrido.texto(hotel, R.id.tv_horarios).contains(hotel.getString(R.string.abierto_24_horas)));
        assertEquals("tel:910000008", Recorrido.abre(hotel, R.id.mod_telefono).getDataString());
        assertEquals("http://www.guia.example/hotel-plaza", Recorrido.abre(hotel, R.id.mod_web).getDataString());
        assertEquals("http://www.facebook.example/hotelplaza", Recorrido.abre(hotel, R.id.mod_fb).getDataString());
        // The email row opens a chooser, so the mailto intent is read from its EXTRA_INTENT;
        // sharing below is read the same way.
        assertTrue(((Intent) Recorrido.abre(hotel, R.id.mod_email).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString().startsWith("mailto:reservas"));
        assertTrue(((Intent) Recorrido.abre(hotel, R.id.nav_top_b_compartir).getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT).contains("/es/ciudadcentral/turismo/alojamientos/hotel-plaza"));
        // The sheet shows three service icons, and the legend dialog lists the same three.
        assertEquals(3, ((LinearLayout) hotel.findViewById(R.id.ll_servicios)).getChildCount());
        hotel.findViewById(R.id.b_mas_servicios).performClick();
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        // Its offer, from the server (Action 4 offeryagd).
        Recorrido.esperar("el botón de ofertas", () -> hotel.findViewById(R.id.b_ofertas).getVisibility() == View.VISIBLE);
        // The offer button shows only after the server answers, hence the wait; its intent carries
        // the place id.
        assertEquals(1008, Recorrido.abre(hotel, R.id.b_ofertas).getIntExtra("ubicacionId", -1));
        UbicacionDetalleMapaActivity mapa = Recorrido.abrir(Recorrido.abre(hotel, R.id.mod_direccion));
        final GoogleMap map = Recorrido.mapa(mapa);
        Recorrido.esperar("el marcador", () -> !map.getMarkers().isEmpty());
        Recorrido.abrir(Recorrido.abre(hotel, R.id.mod_como_llegar));

        // Torre del Reloj: its photos and video from the local tables, and its events.
        final NuevaUbicacionDetalleOfflineActivity torre = ficha(menu, "Turismo/Monumentos", "Torre del Reloj");
        assertEquals(3, ((ViewPager) torre.findViewById(R.id.viewPager)).getAdapter().getCount());
        Recorrido.esperar("el botón de eventos", () -> torre.findViewById(R.id.b_eventos).getVisibility() == View.VISIBLE);
        assertEquals(1001, Recorrido.abre(torre, R.id.b_eventos).getIntExtra("ubicacionId", -1));
        // Back from elsewhere on a later page, its video plays on the first page.
        Recorrido.videoTrasVolver(torre);

        // An audio guide needs a connection.
        Recorrido.conexion(false);
        // The click comes with the connection off, so the latest message must be the data warning.
        torre.findViewById(200).performClick();
        assertEquals(torre.getString(R.string.necesitas_conexion_datos), Recorrido.mensaje());
    }

    /** The sheet of a place, from its sector's list or map. */
    private static NuevaUbicacionDetalleOfflineActivity ficha(MenuPrincipalActivity menu, String sector, final String nombre) throws Exception {
        android.app.Activity pantalla = Recorrido.abrirSector(menu, sector);
        // A sector opens either a list screen or a map screen; the list branch taps by position,
        // the map branch by marker title.
        if (pantalla instanceof ListadoOfflineActivity) {
            final ListView lista = pantalla.findViewById(R.id.lv_ubicaciones);
            Recorrido.esperar("la lista", () -> lista.getAdapter() != null);
            // The position is the index in nombres plus one, the same offset the other tests use.
            Recorrido.tocarFila(lista, 1 + Recorrido.nombres(lista).indexOf(nombre));
        } else {
            final GoogleMap mapa = Recorrido.mapa((android.support.v4.app.FragmentActivity) pantalla);
            Recorrido.esperar("los marcadores", () -> !mapa.getMarkers().isEmpty());
            // Every marker titled with the name gets its info window clicked; siguiente then picks
            // up the sheet that opened.
            for (Marker m : mapa.getMarkers()) {
                if (nombre.equals(m.getTitle())) {
                    mapa.performInfoWindowClick(m);
                }
            }
        }
        final NuevaUbicacionDetalleOfflineActivity ficha = Recorrido.siguiente(pantalla, NuevaUbicacionDetalleOfflineActivity.class);
        // Any non-empty name means the sheet has loaded; which place it shows is not checked here.
        Recorrido.esperar("la ficha", () -> ((TextView) ficha.findViewById(R.id.tv_nombre_ubicacion)).getText().length() > 0);
        return ficha;
    }
}
