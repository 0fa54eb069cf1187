/*
 * Callback through which a caller receives a list of areas.
 */
package com.norravio.vive.ws;

import com.norravio.vive.models.Area;

import java.util.ArrayList;

public interface AreasListener {

    public void areas(ArrayList<Area> areas);
}
