/*
 * Checks GestorFavoritos against a local database file written by hand at schema version 3,
 * holding the statistics and favourites tables and one favourite: location 5, area 1, notified.
 * Opening the manager then upgrades the file. The test expects the old row to be kept, adds three
 * favourites across areas 1 and 2, and checks the per-area count, the not-notified filter and both
 * kinds of removal.
 */
package com.norravio.vive.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GestorFavoritosTest {

    @Test
    public void favouritesAreKeptPerAreaInTheLocalDatabase() {
        // An install at version 3 already has the favourites table; the upgrade to 4 keeps it
        File ruta = RuntimeEnvironment.getApplication().getDatabasePath("db_local.db");
        // The databases folder may not exist yet, and openOrCreateDatabase needs it.
        ruta.getParentFile().mkdirs();
        SQLiteDatabase anterior = SQLiteDatabase.openOrCreateDatabase(ruta, null);
        anterior.execSQL(DBHelperLocal.TStatistics.CREATE_TABLE);
        anterior.execSQL(GestorFavoritos.TFavoritos.CREATE_TABLE);
        anterior.execSQL("INSERT INTO favoritos (UbicacionId, areaId, notificado) VALUES ('5', '1', 1)");
        // Version 3 makes the next open by the app's helper take its upgrade path on this existing
        // file.
        anterior.setVersion(3);
        anterior.close();

        GestorFavoritos favoritos = GestorFavoritos.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(favoritos.isFavorite(5));
        favoritos.addFavorite(7, 1, false);
        favoritos.addFavorite(8, 1, true);
        favoritos.addFavorite(9, 2, false);

        assertTrue(favoritos.isFavorite(7));
        Cursor area1 = favoritos.getAllFavoritesFromAreaId(1);
        // 3 is the seeded location 5 plus 7 and 8; 9 belongs to area 2.
        assertEquals(3, area1.getCount());
        area1.close();
        Cursor sinNotificar = favoritos.getFavoritesNotNotifiedFromAreaId(1);
        // Only 7 was added with false; 5 was seeded with notificado 1 and 8 was added with true.
        assertEquals(1, sinNotificar.getCount());
        sinNotificar.close();

        favoritos.removeFavorite(7);
        assertFalse(favoritos.isFavorite(7));
        favoritos.removeAllFavoritesFromAreaId(2);
        assertFalse(favoritos.isFavorite(9));
    }
}
