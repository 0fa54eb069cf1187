/*
 * Static helpers that read and write two private SharedPreferences files, plus shared constants.
 * The downloads file holds per-key timestamps, each with an "Offline"-suffixed twin, the two
 * offline flags and a stored database path, and clearPreferenciasDescargas wipes all of them at
 * once. The first-time flag lives in APP_PREFS instead, so it survives that wipe. Every setter
 * calls commit(), so the value is written before the method returns. Util.getNumColumnGrid uses
 * some of the sector IDs as switch labels.
 */
package com.norravio.vive.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

public class ConfigurationApp {
    /**
     * Only the first-time flag is stored in this file, so clearing the downloads file leaves it
     * untouched.
     */
    public static final String APP_PREFS = "vive_zone";
    /**
     * Holds every value that clearPreferenciasDescargas erases: the timestamps, both offline flags
     * and the database path.
     */
    private static final String APP_PREFS_DESCARGAS = "vz_descargas";
    private static final String PATH_KEY = "path";

    private static final String KEY_OFFLINE_TENEMOS_DESCARGAS = "tenemos_descargas";
    private static final String KEY_OFFLINE_TENEMOS_ACTUALIZACION = "tenemos_actualizacion";
    private static final String KEY_FIRST_TIME = "first_key";

    // request codes for intenting to activities or fragments
    public static final int REQUEST_CODE_GOOGLE = 1;
    public static final int REQUEST_CODE_FILTRAR = 2;
    public static final int REQUEST_CODE_OPCIONES = 3;
    public static final int REQUEST_CODE_PAISES = 4;
    public static final int REQUEST_CODE_AREAS = 5;
    public static final int REQUEST_CODE_IDIOMAS = 6;
    public static final int REQUEST_CODE_MODO = 7;
    public static final int REQUEST_CODE_CERCA_DE_AQUI = 8;

    /**
     * Util.getNumColumnGrid uses SECTOR_ID_TRANSPORTE, SECTOR_ID_OFERTAS and SECTOR_ID_TRAFICO as
     * case labels. Changing one of them to a value already used by another label there (5, 6, 27,
     * 34, 74, 139) stops it compiling.
     */
    public static final int SECTOR_ID_TRANSPORTE = 13;
    public static final int SECTOR_ID_TRANVIA = 45;
    public static final int SECTOR_ID_AUTOBUSES = 44;
    public static final int SECTOR_ID_CARRIL_BICI = 53;
    public static final int SECTOR_ID_CALENDARIO = 68;
    public static final int SECTOR_ID_PANICO = 126;
    public static final int SECTOR_ID_TRAFICO = 128;
    public static final int SECTOR_ID_TRAMITES_COMUNES = 149;
    public static final int SECTOR_ID_CERCA_DE_MI = 225;
    public static final int SECTOR_ID_OFERTAS_EMPLEO = 154;
    public static final int SECTOR_ID_ENLACES_INTERES = 155;
    public static final int SECTOR_ID_PARTICIPANTES_CONCURSOS = 197;
    public static final int SECTOR_ID_VIOLENCIA_GENERO = 226;
    public static final int SECTOR_ID_OFERTAS = 8;
    public static final int SECTOR_ID_DONDE_COMPRAR = 4;
    public static final int SECTOR_ID_ALOJAMIENTOS = 116;

    public static final int AREA_ID_VALLE_RICOTE = 3;
    public static final int AREA_ID_ADRA_Y_ROQUETAS = 15;
    public static final int AREA_ID_MOTRIL = 14;

    /**
     * Each call loads a new Typeface from the ARIAL.TTF asset rather than returning a cached one.
     */
    public static Typeface getFont (Context context){
        return Typeface.createFromAsset(context.getAssets(),
                "ARIAL.TTF");
    }

    /**
     * Returns 0 for a key that was never stored, so 0 has to be read as "no date recorded".
     */
    public static long getPreferenceDateValueForKey(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE);
        long encontrado =  prefs.getLong(key, 0);

        return encontrado;
    }

    public static void setPreferenceDateValueForKey (Context context, String key, long dateInMil){

        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, dateInMil );
        editor.commit();
    }

    /**
     * Reads key + "Offline": for example, key "agenda" is read from "agendaOffline". The online
     * and offline dates for one key therefore sit side by side in the same file, and 0 is again
     * the default.
     */
    public static long getPreferenceDateValueForKeyOffline(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE);
        long encontrado =  prefs.getLong(key + "Offline", 0);

        return encontrado;
    }

    public static void setPreferenceDateValueForKeyOffline (Context context, String key, long dateInMil){

        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key + "Offline", dateInMil );
        editor.commit();
    }

    /**
     * Stays false until setOfflineTenemosData(true) is called, and is false again after
     * clearPreferenciasDescargas.
     */
    public static boolean getOfflineTenemosData(Context context){
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE);
        boolean encontrado =  prefs.getBoolean(KEY_OFFLINE_TENEMOS_DESCARGAS, false);

        return encontrado;
    }

    public static void setOfflineTenemosData(Context context, boolean hemosDescargado){
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_OFFLINE_TENEMOS_DESCARGAS, hemosDescargado );
        editor.commit();
    }

    /**
     * Has the same default and reset rule as the downloaded-data flag but uses its own key, so the
     * two flags change independently.
     */
    public static boolean getOfflineTenemosActualizacion(Context context){
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE);
        boolean encontrado =  prefs.getBoolean(KEY_OFFLINE_TENEMOS_ACTUALIZACION, false);

        return encontrado;
    }

    public static void setOfflineTenemosActualizacion(Context context, boolean tenemosActualizacion){
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_OFFLINE_TENEMOS_ACTUALIZACION, tenemosActualizacion );
        editor.commit();
    }
    /**
     * Returns the empty string, not null, when no path is stored or after the downloads file has
     * been cleared.
     */
    public static String getDatabasePath(Context context) {
        SharedPreferences prefs =  context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE);
        return prefs.getString(PATH_KEY, "");
    }

    public static void setDatabasePath(Context context, String path){
        final SharedPreferences prefs = context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE);
        prefs.edit().putString(PATH_KEY, path).commit();
    }

    /**
     * Removes every key in the downloads file in one commit; the first-time flag in APP_PREFS is
     * not affected.
     */
    public static void clearPreferenciasDescargas(Context context){
        context.getSharedPreferences(APP_PREFS_DESCARGAS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Defaults to true, so a fresh install reports first time until setPrimeraVez(false) is
     * stored.
     */
    public static boolean isPrimeraVez(Context context){
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        boolean encontrado =  prefs.getBoolean(KEY_FIRST_TIME, true);
        return encontrado;
    }

    public static void setPrimeraVez(Context context, boolean primeraVez){
        SharedPreferences prefs = context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_FIRST_TIME, primeraVez );
        editor.commit();
    }

}
