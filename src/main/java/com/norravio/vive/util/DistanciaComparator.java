package com.norravio.vive.util;

import com.norravio.vive.models.Contenedor;

import java.util.Comparator;

/**
 * Comparator para ordenar lista de contendores segun
 * le distancia calculada
 *
 */
public class DistanciaComparator implements Comparator<Contenedor>  {

    /**
     * Ascending by distance, nearest first. Equal distances return 0, so a stable sort keeps their
     * order.
     */
    @Override
    public int compare(Contenedor object1, Contenedor object2) {
        if (object1.getDistancia() < object2.getDistancia()) return -1;
        if (object1.getDistancia() > object2.getDistancia()) return 1;
        return 0;
    }

}
