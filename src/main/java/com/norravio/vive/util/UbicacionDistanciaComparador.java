/*
 * Orders locations by ascending getDistancia(), nearest first, and equal distances compare as 0.
 */
package com.norravio.vive.util;

import com.norravio.vive.models.Ubicacion;

import java.util.Comparator;

public class UbicacionDistanciaComparador implements Comparator<Ubicacion>
{
    public int compare(Ubicacion right, Ubicacion left)
    {
        if (right.getDistancia()==left.getDistancia()) return 0;
        if (right.getDistancia()>left.getDistancia()) return 1;
        return -1;
    }
}
