package com.norravio.vive.bbdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestorFavoritosTest {

    @Test
    public void favouritesAreKeptPerAreaInTheLocalDatabase() {
        GestorFavoritos favoritos = GestorFavoritos.getInstance(RuntimeEnvironment.getApplication());
        favoritos.addFavorite(7, 1, false);
        favoritos.addFavorite(8, 1, true);
        favoritos.addFavorite(9, 2, false);

        assertTrue(favoritos.isFavorite(7));
        Cursor area1 = favoritos.getAllFavoritesFromAreaId(1);
        assertEquals(2, area1.getCount());
        area1.close();
        Cursor sinNotificar = favoritos.getFavoritesNotNotifiedFromAreaId(1);
        assertEquals(1, sinNotificar.getCount());
        sinNotificar.close();

        favoritos.removeFavorite(7);
        assertFalse(favoritos.isFavorite(7));
        favoritos.removeAllFavoritesFromAreaId(2);
        assertFalse(favoritos.isFavorite(9));
    }
}
