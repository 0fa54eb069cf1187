/*
 * Orders stations by the ascending natural order of getPrecio(), returning 0 early when the two
 * prices are equal.
 */
package com.norravio.vive.util;

import com.norravio.vive.models.Gasolinera;

import java.util.Comparator;

public class GasolineraPrecioComparador implements Comparator<Gasolinera>
{
    public int compare(Gasolinera right, Gasolinera left)
    {
        if (right.getPrecio().equals(left.getPrecio())) return 0;
        return right.getPrecio().compareTo(left.getPrecio());
    }
}
