/*
 * Reads rows of the sectores table and turns them into Tag lists, raw cursors or Sectores objects.
 * The database comes from GestorConfiguracion.getDatabase and sits in a static field that reload
 * closes. The two Sectores builders resolve icon ids through GestorTagIcons. They place icon files
 * and each sector's index.html under SD.getRUTA plus the current area's normalized name, so they
 * need GestorAreas to have a current area. None of the methods catch exceptions, and the
 * cursor-returning method leaves closing to the caller.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norravio.vive.models.Sectores;
import com.norravio.vive.models.Tag;
import com.norravio.vive.other.SD;

import java.util.ArrayList;

public class GestorSectores {

    /**************************************************************************************
     *********************************** DEFINICIÓN *************************************
     ***************************************************************************************/

    // Singleton
    private static GestorSectores instance = null;
    private static SQLiteDatabase db = null;

    /**************************************************************************************
     *********************************** CONSTRUCTOR ***********************************
     ***************************************************************************************/

    private GestorSectores(Context context) {
        // Assigns the shared static db each time an instance is built, including after reload.
        db = GestorConfiguracion.getInstance(context).getDatabase(context);
    }

    /**************************************************************************************
     ************************************ SINGLETON ************************************
     ***************************************************************************************/

    public static GestorSectores getInstance(Context context) {
        if (instance == null) {
            instance = new GestorSectores(context);
        }
        return instance;
    }

    public static void reload() {
        instance = null;
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**************************************************************************************
     ******************************** FUNCIONES ESPECIFICAS *********************************
     ***************************************************************************************/

    public ArrayList<Tag> getAllSectores() {
        // Empty when no row passes the filter. Rows whose SectorIDPadre is NULL fail the "> -1"
        // test in SQL and are skipped, so the parse below never receives null.
        ArrayList<Tag> tags = new ArrayList<>();
        // SELECT * FROM sectores WHERE SectorIDPadre > -1
        String selection = TSectores.SECTOR_ID_PADRE+" > -1";
        Cursor cursor = db.query(TSectores.TABLE_NAME, null, selection, null, null, null, null, null);
        while(cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(TSectores.SECTOR_ID));
            String title = cursor.getString(cursor.getColumnIndex(TSectores.NOMBRE_SECTOR));
            // The parent id is read as text and parsed, which throws NumberFormatException if the
            // stored value is not an integer string.
            String parentID = cursor.getString(cursor.getColumnIndex(TSectores.SECTOR_ID_PADRE));
            Tag tag = new Tag(id, title, Integer.parseInt(parentID));
            tags.add(tag);
        }
        cursor.close();
        return tags;
    }

    /**
     * Returns an open cursor over a parent's children that have MovilMenu above -1, ordered by
     * Orden, with SectorID aliased to _id so cursor adapters accept it. The caller must close it.
     */
    public Cursor getSectoresWithSectorPadreID(int sectorPadreID) {
        // SELECT SectorID/_id, SectorIDPadre, NombreSector, Path, MovilMenu, Color, IconID, PinID,
        // MovilButtonID, Orden FROM sectores WHERE SectorIDPadre = sectorPadreID AND MovilMenu > -1 ORDER BY ORDEN
         String selection = TSectores.SECTOR_ID_PADRE + " = ? AND " + TSectores.MOVIL_MENU + " > -1";
         String[] whereArgs = {sectorPadreID + ""};
         String[] projection = {TSectores.SECTOR_ID + " as " + TSectores._ID, TSectores.SECTOR_ID_PADRE,
                 TSectores.NOMBRE_SECTOR, TSectores.PATH, TSectores.MOVIL_MENU, TSectores.COLOR,
                 TSectores.ICON_ID, TSectores.PIN_ID, TSectores.MOVIL_BUTTON_ID, TSectores.ORDEN};
         Cursor cursor = db.query(TSectores.TABLE_NAME, projection, selection, whereArgs, null, null, TSectores.ORDEN, null);
         return cursor;
    }

    /**
     * Returns null when no row has both ids. If several rows match, the one with the lowest Orden
     * wins. The context supplies the storage root and the managers used for image names.
     */
    public Sectores getSectorWithIdAndPadreId(Context context, int sectorID, int sectorPadreID) {
        // SELECT * FROM sectores WHERE SectorIDPadre = ? AND SectorID = ? ORDER BY ORDEN
        String selection = TSectores.SECTOR_ID_PADRE + " = ? AND " + TSectores.SECTOR_ID + "= ?";
        String[] whereArgs = {sectorPadreID + "", sectorID + ""};
        Cursor cursor = db.query(TSectores.TABLE_NAME, null, selection, whereArgs, null, null, TSectores.ORDEN, null);
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(TSectores.SECTOR_ID));
            String title = cursor.getString(cursor.getColumnIndex(TSectores.NOMBRE_SECTOR));
            int color = cursor.getInt(cursor.getColumnIndex(TSectores.COLOR));
            int movilButtonID = cursor.getInt(cursor.getColumnIndex(TSectores.MOVIL_BUTTON_ID));
            int pinID = cursor.getInt(cursor.getColumnIndex(TSectores.PIN_ID));
            int iconID = cursor.getInt(cursor.getColumnIndex(TSectores.ICON_ID));
            int movilMenu = cursor.getInt(cursor.getColumnIndex(TSectores.MOVIL_MENU));
            String path = cursor.getString(cursor.getColumnIndex(TSectores.PATH));

            // Every file path below shares this prefix. If SD.getRUTA returned "/sd/vive/" and the
            // normalized area name were "centro", icons would resolve to "/sd/vive/centro/" plus
            // their file name.
            String rutaArea = SD.getRUTA(context) + GestorAreas.getInstance(context).getAreaActual().getNombreNormalizado() + "/";

            // An id with no tagicons row yields an empty name, leaving the path ending at the area
            // folder.
            String buttonImagen = rutaArea + GestorTagIcons.getInstance(context).getNameImagenTagWithID(movilButtonID);
            String pinImagen = rutaArea + GestorTagIcons.getInstance(context).getNameImagenTagWithID(pinID);
            String iconImagen = rutaArea + GestorTagIcons.getInstance(context).getNameImagenTagWithID(iconID);

            String indexURL = "file://" + rutaArea + path + "index.html";

            int padreID = cursor.getInt(cursor.getColumnIndex(TSectores.SECTOR_ID_PADRE));
            Sectores sect = new Sectores(id, title, color, buttonImagen, pinImagen, iconImagen,
                    movilMenu, indexURL, path, padreID);
            // Closed before returning, just like the no-match branch below.
            cursor.close();
            return sect;
        }
        cursor.close();

        return null;
    }

    /**
     * Builds a Sectores the same way as getSectorWithIdAndPadreId, but filters only by SectorID,
     * which it takes as a string. It returns null when there is no match.
     */
    public Sectores getSectorWithId(Context context, String sectorID) {
        // SELECT * FROM sectores WHERE SectorID = ? ORDER BY ORDEN
        String[] whereArgs = {sectorID};
        String selection = TSectores.SECTOR_ID + "= ?";
        // Orden decides which row comes first if several share the id.
        Cursor cursor = db.query(TSectores.TABLE_NAME, null, selection, whereArgs, null, null, TSectores.ORDEN, null);
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(TSectores.SECTOR_ID));
            String title = cursor.getString(cursor.getColumnIndex(TSectores.NOMBRE_SECTOR));
            int color = cursor.getInt(cursor.getColumnIndex(TSectores.COLOR));
            int movilButtonID = cursor.getInt(cursor.getColumnIndex(TSectores.MOVIL_BUTTON_ID));
            int pinID = cursor.getInt(cursor.getColumnIndex(TSectores.PIN_ID));
            int iconID = cursor.getInt(cursor.getColumnIndex(TSectores.ICON_ID));
            int movilMenu = cursor.getInt(cursor.getColumnIndex(TSectores.MOVIL_MENU));
            String path = cursor.getString(cursor.getColumnIndex(TSectores.PATH));

            String ruta = SD.getRUTA(context);
            String areaPath = GestorAreas.getInstance(context).getAreaActual().getNombreNormalizado();

            String buttonImagen = ruta + areaPath + "/" + GestorTagIcons.getInstance(context).getNameImagenTagWithID(movilButtonID);
            String pinImagen = ruta + areaPath + "/" + GestorTagIcons.getInstance(context).getNameImagenTagWithID(pinID);
            String iconImagen = ruta + areaPath + "/" + GestorTagIcons.getInstance(context).getNameImagenTagWithID(iconID);

            // Assembling from ruta and areaPath with explicit slashes gives the same paths as the
            // rutaArea prefix in the sibling method.
            String indexURL = "file://" + ruta + areaPath + "/" + path + "index.html";

            int padreID = cursor.getInt(cursor.getColumnIndex(TSectores.SECTOR_ID_PADRE));
            Sectores sect = new Sectores(id, title, color, buttonImagen, pinImagen, iconImagen, movilMenu, indexURL, path, padreID);
            cursor.close();
            return sect;
        }
        cursor.close();

        return null;
    }


    /**************************************************************************************
     ********************************** GET/SET PROPERTIES ****************************
     ***************************************************************************************/

    public static class TSectores {
        /**
         * _ID is the alias name used in cursor projections. The other names are stored columns.
         */
        public static String TABLE_NAME = "sectores";
        public static String SECTOR_ID = "SectorID";
        public static String _ID = "_id";
        public static String SECTOR_ID_PADRE = "SectorIDPadre";
        public static String PATH = "Path";
        public static String ORDEN = "Orden";
        public static String COLOR = "Color";
        public static String MOVIL_MENU = "MovilMenu";
        public static String MOVIL_BUTTON_ID = "MovilButtonID";
        public static String NOMBRE_SECTOR = "NombreSector";
        public static String PIN_ID = "PinID";
        public static String ICON_ID = "IconID";
    }

}
