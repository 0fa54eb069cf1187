/*
 * Keeps the chosen language, the number of languages and a new-languages flag in memory, and
 * mirrors each one in the private "vive_zone" SharedPreferences file. The constructor, run once by
 * getInstance, loads all three from that file. Each setter updates its field and then writes the
 * same key with commit, so a later process reads back the last value set. setIdiomaActual also
 * switches the app locale through UtilIdioma.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.content.SharedPreferences;

import com.norravio.vive.models.Idioma;
import com.norravio.vive.util.UtilIdioma;

public class GestorIdiomas {

    /**************************************************************************************
     *********************************** DEFINICIÓN *************************************
     ***************************************************************************************/

    // Singleton
    private static GestorIdiomas instance = null;

    /**
     * Stays null until a language id other than -1 has been stored, so callers of getIdiomaActual
     * must handle null on first run.
     */
    private Idioma idiomaActual = null;
    private int numIdiomas;
    private boolean nuevosIdiomas;

    private static final String KEY_IDIOMA_ID = "idioma_id_1";
    private static final String KEY_IDIOMA_NOMBRE = "idioma_nombre";
    private static final String KEY_IDIOMA_SHORT = "idioma_short";
    private static final String KEY_NUM_IDIOMAS = "num_idiomas";
    private static final String KEY_NUEVOS_IDIOMAS = "nuevos_idiomas";

    /**************************************************************************************
     *********************************** CONSTRUCTOR ***********************************
     ***************************************************************************************/

    private GestorIdiomas(Context context) {
        SharedPreferences pref = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        int idiomaID = pref.getInt(KEY_IDIOMA_ID, -1);
        String idiomaNombre = pref.getString(KEY_IDIOMA_NOMBRE,"");
        String idiomaShort = pref.getString(KEY_IDIOMA_SHORT,"");
        // -1 is the default for an absent key. Name and short name fall back to empty strings.
        if (idiomaID != -1) {
            idiomaActual = new Idioma(idiomaID, idiomaNombre, idiomaShort);
        }
        // -1 means the count was never stored. The flag defaults to false.
        numIdiomas = pref.getInt(KEY_NUM_IDIOMAS,-1);
        nuevosIdiomas = pref.getBoolean(KEY_NUEVOS_IDIOMAS,false);
    }

    /**************************************************************************************
     ************************************ SINGLETON ************************************
     ***************************************************************************************/

    public static GestorIdiomas getInstance(Context context) {
        if(instance == null) {
            instance = new GestorIdiomas(context);
        }
        return instance;
    }

    /**************************************************************************************
     ******************************** FUNCIONES ESPECIFICAS **********************************
     ***************************************************************************************/

    public Idioma getIdiomaActual() {
        return idiomaActual;
    }

    /**
     * idioma must not be null, because its getters are called before anything is written. The
     * value saved under KEY_IDIOMA_ID is getLangCode, which the constructor later passes back as
     * the first Idioma argument.
     */
    public void setIdiomaActual(Context context, Idioma idioma) {
        idiomaActual = idioma;

        SharedPreferences pref = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_IDIOMA_ID, idiomaActual.getLangCode());
        editor.putString(KEY_IDIOMA_NOMBRE, idiomaActual.getNombre());
        editor.putString(KEY_IDIOMA_SHORT, idiomaActual.getShortName());
        // commit writes synchronously, so the values are on disk before the locale change below.
        editor.commit();

        // Runs after the preference is saved, passing the language's short name to UtilIdioma.
        UtilIdioma.changeLocale(context, idioma.getShortName());
    }

    public void setNumIdiomas(Context context, int num) {
        numIdiomas = num;

        SharedPreferences pref = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(KEY_NUM_IDIOMAS, numIdiomas);
        editor.commit();
    }

    public int getNumIdiomas() {
        return numIdiomas;
    }

    /**
     * Sets and persists the flag read by hasNuevosIdiomas. It stays as set across restarts until
     * this is called again with the opposite value.
     */
    public void tenemosNuevosIdiomas(Context context, boolean nuevos) {
        nuevosIdiomas = nuevos;

        SharedPreferences pref = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(KEY_NUEVOS_IDIOMAS, nuevosIdiomas);
        editor.commit();
    }

    public boolean hasNuevosIdiomas() {
        return nuevosIdiomas;
    }
}
