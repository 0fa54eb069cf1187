/*
 * Launches the splash screen on a fresh install. It lets the app run until it is idle, following
 * each screen it starts, and then checks that the country picker lists exactly the server's two
 * countries in order.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norravio.vive.models.Pais;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PrimeraEjecucionTest extends ConServidor {

    @Test
    public void unaInstalacionNuevaListaLosPaisesDelServidor() throws Exception {
        // runUntilIdle returns the last activity started, not the splash.
        Activity shown = StartApp.runUntilIdle(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertTrue(shown instanceof SeleccionaPaisActivity);
        ListAdapter paises = ((ListView) shown.findViewById(R.id.lv_paises)).getAdapter();
        assertEquals(2, paises.getCount());
        assertEquals("España", ((Pais) paises.getItem(0)).getNombre());
        assertEquals("Portugal", ((Pais) paises.getItem(1)).getNombre());
    }
}
