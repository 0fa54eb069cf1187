/*
 * Callback type through which a list of Idioma objects is delivered to its implementer.
 */
package com.norravio.vive.ws;

import com.norravio.vive.models.Idioma;

import java.util.ArrayList;

public interface IdiomasListener {
    void idiomas(ArrayList<Idioma> idiomas);
}
