package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PrimeraEjecucionOnlineTest extends ConServidor {

    @Test
    public void laPrimeraEjecucionOnlineLlegaAlMenuConLosSectoresDelServidor() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        assertEquals(Recorrido.SECTORES_DEL_SEED, Recorrido.sectoresDelMenu(menu));
        assertEquals(menu.getString(R.string.online_title), ((TextView) menu.findViewById(R.id.tv_modo)).getText().toString());

        // A second launch with nothing new to download goes straight to the menu.
        final SplashActivity otra = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Recorrido.esperar("el menú", () -> shadowOf(otra).peekNextStartedActivity() != null);
        Recorrido.siguiente(otra, MenuPrincipalActivity.class);

        // A newer package, with the splash left and come back to before its download: fetched once.
        server.updateSeed("UPDATE areas SET Publicado = '2030-01-01 00:00:00' WHERE AreaID = 1");
        long antes = descargas();
        final SplashActivity vuelta = Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null)
                .resume().pause().stop().restart().start().resume().visible().get();
        Recorrido.esperar("el menú", () -> shadowOf(vuelta).peekNextStartedActivity() != null
                || ((android.widget.Button) vuelta.findViewById(R.id.b_saltar)).isEnabled());
        // One listing of the packages and one download.
        assertEquals(2, descargas() - antes);
    }

    /** Calls to the package host: listings and downloads. */
    private long descargas() {
        return server.getRequestLog().stream().filter(l -> l.startsWith("GET www.downloads.example/download.php")).count();
    }
}
