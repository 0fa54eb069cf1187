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
    }
}
