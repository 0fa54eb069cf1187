/*
 * Keeps the user's chosen country and area, the country and area counts and two new-data flags,
 * mirroring each in the "vive_zone" SharedPreferences file. The constructor reads them all back
 * once. Each setter updates the field in memory and writes the preference with a synchronous
 * commit, so the getters never touch storage. The paises list is the only value held just in
 * memory, and it is lost when the process ends.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.content.SharedPreferences;

import com.norravio.vive.models.Area;
import com.norravio.vive.models.Pais;

import java.util.ArrayList;

public class GestorAreas {

    private static GestorAreas instance;

    /**
     * Appended to the id keys only, giving "pais_id_1" and "area_id_1". Changing it makes stored
     * ids unreadable, so the country and area start out null while the name keys still hold their
     * old values.
     */
    public final static int KEY_PREF_VERSION = 1;
    private static final String KEY_PAIS_ID = "pais_id_" + KEY_PREF_VERSION;
    private static final String KEY_PAIS_NOMBRE = "pais_nombre";
    private static final String KEY_AREA_ID = "area_id_" + KEY_PREF_VERSION;
    /**
     * Saved values are read back under these exact strings, so renaming a key drops whatever was
     * stored under it.
     */
    private static final String KEY_AREA_NOMBRE = "arae_nombre";
    private static final String KEY_AREA_NOMBRE_NORMALIZADO = "area_nombre_norm";
    private static final String KEY_NUM_PAISES = "num_paises";
    private static final String KEY_NUM_AREAS = "num_areas";
    private static final String KEY_NUEVAS_AREAS = "nuevas_areas";
    private static final String KEY_NUEVOS_PAISES = "nuevos_paises";

    private ArrayList<Pais> paises;

    private Pais paisActual;
    private Area areaActual;

    /**
     * -1 means no count has been saved yet.
     */
    private int num_paises;
    private int num_areas;

    private boolean nuevasAreas;
    private boolean nuevosPaises;

    private GestorAreas(Context context) {
        SharedPreferences user = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);

        int paisId = user.getInt(KEY_PAIS_ID, -1);
        String nombrePais = user.getString(KEY_PAIS_NOMBRE, "");

        // A missing key reads as -1, so with no saved country paisActual stays null.
        if (paisId != -1) {
            paisActual = new Pais(paisId, nombrePais);
        }

        int areaId = user.getInt(KEY_AREA_ID, -1);
        String nombreArea = user.getString(KEY_AREA_NOMBRE, "");
        String nombreAreaNormalizado = user.getString(KEY_AREA_NOMBRE_NORMALIZADO, "");

        if (areaId != -1) {
            areaActual = new Area(areaId, nombreArea, nombreAreaNormalizado);
        }

        num_paises = user.getInt(KEY_NUM_PAISES, -1);
        num_areas = user.getInt(KEY_NUM_AREAS, -1);
        nuevasAreas = user.getBoolean(KEY_NUEVAS_AREAS, false);
        nuevosPaises = user.getBoolean(KEY_NUEVOS_PAISES, false);
    }

    public static GestorAreas getInstance(Context context) {
        if (instance == null) {
            instance = new GestorAreas(context);
        }
        return instance;
    }

    /**
     * Keeps the caller's list reference without copying it or saving it to preferences.
     */
    public void setPaises(ArrayList <Pais> paises) {
        this.paises = paises;
    }

    public ArrayList <Pais> getPaises() {
        return paises;
    }

    public Area getAreaActual() {
        return areaActual;
    }

    /**
     * area must be non-null. Its id, name and normalized name are all saved, so the constructor
     * can rebuild it.
     */
    public void setAreaActual(Context context, Area area) {
        areaActual = area;

        SharedPreferences user = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = user.edit();
        userEdit.putInt(KEY_AREA_ID, area.getId());
        userEdit.putString(KEY_AREA_NOMBRE, area.getNombre());
        userEdit.putString(KEY_AREA_NOMBRE_NORMALIZADO, area.getNombreNormalizado());
        // commit writes synchronously, so the value is on disk before this method returns.
        userEdit.commit();
    }

    public Pais getPaisActual() {
        return paisActual;
    }

    /**
     * pais must be non-null, and only its id and name are saved.
     */
    public void setPaisActual(Context context, Pais pais) {
        paisActual = pais;

        SharedPreferences user = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = user.edit();
        userEdit.putInt(KEY_PAIS_ID, pais.getId());
        userEdit.putString(KEY_PAIS_NOMBRE, pais.getNombre());
        userEdit.commit();
    }

    /**
     * The in-memory count and the stored one are updated together, so getNumPaises matches what
     * the next launch reads.
     */
    public void setNumPaises(Context context,int paises) {
        num_paises = paises;

        SharedPreferences user = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = user.edit();
        userEdit.putInt(KEY_NUM_PAISES, paises);
        userEdit.commit();
    }

    public int getNumPaises() {
        return num_paises;
    }

    public void setNumAreas(Context context,int areas) {
        num_areas = areas;

        SharedPreferences user = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = user.edit();
        userEdit.putInt(KEY_NUM_AREAS, areas);
        userEdit.commit();
    }

    public int getNumAreas() {
        return num_areas;
    }

    /**
     * The flag set here is what hasNuevasAreas returns, both now and after the constructor
     * restores it on a later launch.
     */
    public void tenemosNuevasAreas(Context context,boolean tenemos) {
        nuevasAreas = tenemos;

        SharedPreferences user = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = user.edit();
        userEdit.putBoolean(KEY_NUEVAS_AREAS, tenemos);
        userEdit.commit();
    }

    public void tenemosNuevosPaises(Context context,boolean nuevos) {
        nuevosPaises = nuevos;

        SharedPreferences user = context.getSharedPreferences("vive_zone", Context.MODE_PRIVATE);
        SharedPreferences.Editor userEdit = user.edit();
        userEdit.putBoolean(KEY_NUEVOS_PAISES, nuevos);
        userEdit.commit();
    }

    public boolean hasNuvosPaises() {
        return nuevosPaises;
    }

    public boolean hasNuevasAreas() {
        return nuevasAreas;
    }

}
