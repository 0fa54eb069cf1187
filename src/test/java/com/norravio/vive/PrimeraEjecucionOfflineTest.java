/*
 * Drives a fresh install to the main menu, switches it to offline mode through the settings
 * screens and the alarm-driven restart that follows, and then checks three things: the mode label,
 * the full sector list, and the ubicaciones table. That table is read straight from the local
 * database, not through a screen, and must not be empty.
 */
package com.norravio.vive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.norravio.vive.bbdd.DBHelper2;

import org.junit.Test;

public class PrimeraEjecucionOfflineTest extends ConServidor {

    @Test
    public void pasarAOfflineDescargaLosPaquetesYLlegaAlMenuConLaBaseDeDatosOffline() throws Exception {
        MenuPrincipalActivity menu = Recorrido.primeraEjecucion(0, 0, 0);

        MenuPrincipalActivity offline = Recorrido.pasarAOffline(menu);

        assertEquals(offline.getString(R.string.offline_title), ((TextView) offline.findViewById(R.id.tv_modo)).getText().toString());
        assertEquals(Recorrido.SECTORES_DEL_SEED, Recorrido.sectoresDelMenu(offline));
        Cursor ubicaciones = DBHelper2.getInstance(offline).getReadableDatabase().rawQuery("SELECT * FROM ubicaciones", null);
        assertTrue(ubicaciones.getCount() > 0);
        ubicaciones.close();
    }
}
