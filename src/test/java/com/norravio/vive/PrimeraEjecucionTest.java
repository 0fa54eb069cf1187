package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norravio.vive.models.Pais;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class PrimeraEjecucionTest {

    private ReplacementServer server;

    @Before
    public void arrancarServidor() throws Exception {
        server = ReplacementServer.startAsProxy();
        StartApp.grantRequestedPermissions(RuntimeEnvironment.getApplication());
    }

    @After
    public void pararServidor() {
        server.stop();
    }

    @Test
    public void unaInstalacionNuevaListaLosPaisesDelServidor() throws Exception {
        Activity shown = StartApp.runUntilIdle(Robolectric.buildActivity(SplashActivity.class).setup().get());

        assertTrue(shown instanceof SeleccionaPaisActivity);
        ListAdapter paises = ((ListView) shown.findViewById(R.id.lv_paises)).getAdapter();
        assertEquals(2, paises.getCount());
        assertEquals("España", ((Pais) paises.getItem(0)).getNombre());
        assertEquals("Portugal", ((Pais) paises.getItem(1)).getNombre());
    }
}
