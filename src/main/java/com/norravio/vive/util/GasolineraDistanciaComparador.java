/*
 * Orders stations by ascending getDistancia(), nearest first, and equal distances compare as 0.
 */
package com.norravio.vive.util;

import com.norravio.vive.models.Gasolinera;

import java.util.Comparator;

public class GasolineraDistanciaComparador implements Comparator<Gasolinera>
{
    public int compare(Gasolinera right, Gasolinera left)
    {
        if (right.getDistancia()==left.getDistancia()) return 0;
        if (right.getDistancia()>left.getDistancia()) return 1;
        return -1;
    }
}
