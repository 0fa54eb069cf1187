/*
 * Callback type through which a list of Descarga objects is delivered to its implementer.
 */
package com.norravio.vive.ws;

import com.norravio.vive.models.Descarga;

import java.util.ArrayList;

public interface DescargasListener {
    void descargas(ArrayList<Descarga> descargas);
}
