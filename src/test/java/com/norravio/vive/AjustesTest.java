/*
 * Walks the settings screen from the main menu on a first run, with the test server of
 * ConServidor, clicking each row and checking what it opens. It covers the rows that need a login
 * while logged out, the user row that depends on connectivity, outside links, mail and share
 * choosers, the about screen and replaying the tutorial. Recorrido provides the navigation,
 * message and connection helpers.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;

public class AjustesTest extends ConServidor {

    @Test
    public void cadaFilaDeAjustesHaceLoSuyo() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);
        menu.findViewById(R.id.b_opciones).performClick();
        NuevaConfiguracionActivity ajustes = Recorrido.siguiente(menu, NuevaConfiguracionActivity.class);
        // The user row title offers to log in, which shows there is no session for the checks
        // below.
        assertEquals(ajustes.getString(R.string.b_u_inicia_sesion), ((TextView) ajustes.findViewById(R.id.b_ususuario_title)).getText().toString());

        // Logged out: favourites and notifications ask for a login.
        for (int fila : new int[]{R.id.b_mis_favoritos, R.id.b_notificaciones}) {
            ajustes.findViewById(fila).performClick();
            assertEquals(ajustes.getString(R.string.u_necesitas_login), Recorrido.mensaje());
            // A blocked row must show the message and start no activity.
            assertNull(shadowOf(ajustes).getNextStartedActivity());
        }
        // The user screen needs a connection.
        Recorrido.conexion(false);
        ajustes.findViewById(R.id.b_usuario).performClick();
        assertEquals(ajustes.getString(R.string.necesitas_conexion_datos), Recorrido.mensaje());
        assertNull(shadowOf(ajustes).getNextStartedActivity());
        Recorrido.conexion(true);
        assertEquals(UsuarioActivity.class.getName(), Recorrido.abre(ajustes, R.id.b_usuario).getComponent().getClassName());

        assertEquals("market://details?id=com.norravio.vive", Recorrido.abre(ajustes, R.id.b_valora).getDataString());
        // The started intent wraps the real one in EXTRA_INTENT, so the mail and share intents are
        // read from there.
        Intent correo = Recorrido.abre(ajustes, R.id.b_sugerencias).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, correo.getAction());
        // The address is URI-encoded in the mailto data, so a character such as @ appears as %40.
        assertEquals("mailto:" + Uri.encode(ajustes.getString(R.string.in_mail)), correo.getDataString());
        Intent compartir = Recorrido.abre(ajustes, R.id.b_comparte).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ajustes.getString(R.string.text_compartir_app), compartir.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(AcercaDeActivity.class.getName(), Recorrido.abre(ajustes, R.id.b_acercade).getComponent().getClassName());
        assertEquals("http://www.app-site.example/es/NuevaEmpresa/", Recorrido.abre(ajustes, R.id.banner_incluye).getDataString());

        // The tutorial again: its 8 pages from the server, and "Saltar" closes it.
        ajustes.findViewById(R.id.b_tutorial).performClick();
        final SplashActivity tutorial = Recorrido.siguiente(ajustes, SplashActivity.class);
        assertEquals(8, ((ViewPager) tutorial.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The tutorial images load asynchronously, so the test waits until the server log shows
        // the first page served with status 200.
        Recorrido.esperar("la primera página", () -> server.getRequestLog().stream().anyMatch(l -> l.contains("tutorial/android/01.jpg -> 200")));
        tutorial.findViewById(R.id.b_saltar).performClick();
        assertTrue(tutorial.isFinishing());
        // Skipping only closes the tutorial and opens no other screen.
        assertNull(shadowOf(tutorial).getNextStartedActivity());
    }

}
