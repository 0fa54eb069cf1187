package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.Button;
import android.widget.TextView;

import com.norravio.vive.bbdd.DBHelper2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PrimeraEjecucionOfflineTest extends ConServidor {

    @Test
    public void pasarAOfflineDescargaLosPaquetesYLlegaAlMenuConLaBaseDeDatosOffline() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        // Ajustes → Modo → Offline
        menu.findViewById(R.id.b_opciones).performClick();
        NuevaConfiguracionActivity ajustes = Recorrido.siguiente(menu, NuevaConfiguracionActivity.class);
        ajustes.findViewById(R.id.b_modo).performClick();
        OpcionesActivity modo = Recorrido.siguiente(ajustes, OpcionesActivity.class);
        modo.findViewById(R.id.b_offline).performClick();
        Recorrido.devolver(modo, ajustes);
        Recorrido.devolver(ajustes, menu);

        // The menu relaunches the app through an alarm.
        Recorrido.dispararAlarma();
        final SplashActivity splash = Recorrido.abrir(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final Button saltar = splash.findViewById(R.id.b_saltar);
        Recorrido.esperar("fin de la descarga offline", () -> saltar.isEnabled() || shadowOf(splash).peekNextStartedActivity() != null);
        if (saltar.isEnabled()) {
            saltar.performClick();
        }
        MenuPrincipalActivity offline = Recorrido.siguiente(splash, MenuPrincipalActivity.class);

        assertEquals(offline.getString(R.string.offline_title), ((TextView) offline.findViewById(R.id.tv_modo)).getText().toString());
        assertEquals(Recorrido.SECTORES_DEL_SEED, Recorrido.sectoresDelMenu(offline));
        Cursor ubicaciones = DBHelper2.getInstance(offline).getReadableDatabase().rawQuery("SELECT * FROM ubicaciones", null);
        assertTrue(ubicaciones.getCount() > 0);
        ubicaciones.close();
    }
}
