package com.norravio.vive.ads;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the downloaded ads in memory, by screen id. Filled from the DescargaAnuncios thread and
 * read from the UI thread, so every access is synchronized.
 */
public class GestorAnuncios {

    private static GestorAnuncios instance;

    private HashMap<String, ArrayList<Anuncio>> anunciosPorPantalla = new HashMap<>();

    private GestorAnuncios() {
    }

    public static synchronized GestorAnuncios getInstance() {
        if (instance == null) {
            instance = new GestorAnuncios();
        }
        return instance;
    }

    /**
     * pantallas may list several screen ids separated by commas; the ads are stored under each.
     * An ad already stored for a screen (same id) is replaced, so a new download does not
     * duplicate it.
     */
    public synchronized void addAnunciosToPantallaId(String pantallas, ArrayList<Anuncio> anuncios) {
        for (String pantalla : pantallas.split(",")) {
            pantalla = pantalla.trim();
            if (pantalla.isEmpty())
                continue;

            ArrayList<Anuncio> lista = anunciosPorPantalla.get(pantalla);
            if (lista == null) {
                lista = new ArrayList<>();
                anunciosPorPantalla.put(pantalla, lista);
            }
            for (Anuncio anuncio : anuncios) {
                for (int i = lista.size() - 1; i >= 0; i--) {
                    if (lista.get(i).getId() == anuncio.getId())
                        lista.remove(i);
                }
                lista.add(anuncio);
            }
        }
    }

    /**
     * Ads of the screen whose type is tipo. Never null; empty when there are none.
     */
    public synchronized ArrayList<Anuncio> getAnunciosFromPantallId(String pantalla, int tipo) {
        ArrayList<Anuncio> result = new ArrayList<>();
        ArrayList<Anuncio> lista = anunciosPorPantalla.get(pantalla);
        if (lista != null) {
            for (Anuncio anuncio : lista) {
                if (anuncio.getTipoId() == tipo)
                    result.add(anuncio);
            }
        }
        return result;
    }
}
