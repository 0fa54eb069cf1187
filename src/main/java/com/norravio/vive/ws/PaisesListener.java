/*
 * Callback that receives a list of Pais objects.
 */
package com.norravio.vive.ws;

import com.norravio.vive.models.Pais;

import java.util.ArrayList;

public interface PaisesListener {
    void paises(ArrayList<Pais> paises);
}
