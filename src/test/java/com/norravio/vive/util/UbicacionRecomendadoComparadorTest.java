/*
 * Sorts 200 locations with UbicacionRecomendadoComparador and checks that exactly those
 * recommended until a future date form the front of the list. Each location is given at random an
 * empty date, a date a day ahead or a date a day behind. Seed 7 makes the mix repeatable, and at
 * this size Collections.sort can throw when a comparator breaks its contract.
 */
package com.norravio.vive.util;

import static org.junit.Assert.assertEquals;

import android.text.format.DateUtils;

import com.norravio.vive.models.Ubicacion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UbicacionRecomendadoComparadorTest {

    @Test
    public void losRecomendadosVigentesVanPrimeroYElOrdenNoRompeLaOrdenacion() {
        long ahora = System.currentTimeMillis();
        String[] fechas = {"", String.valueOf(ahora + DateUtils.DAY_IN_MILLIS), String.valueOf(ahora - DateUtils.DAY_IN_MILLIS)};
        Random azar = new Random(7);
        List<Ubicacion> lista = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            Ubicacion u = new Ubicacion(i, "u" + i);
            u.setRecomendadoHasta(fechas[azar.nextInt(3)]);
            lista.add(u);
        }
        Collections.sort(lista, new UbicacionRecomendadoComparador());

        // Counts the future-dated entries, then requires index i to be future-dated exactly when i
        // is below that count: with 70 of them, rows 0 to 69 hold fechas[1] and no later row does.
        int vigentes = 0;
        for (Ubicacion u : lista) {
            if (u.getRecomendadoHasta().equals(fechas[1])) {
                vigentes++;
            }
        }
        for (int i = 0; i < lista.size(); i++) {
            assertEquals(i < vigentes, lista.get(i).getRecomendadoHasta().equals(fechas[1]));
        }
    }
}
