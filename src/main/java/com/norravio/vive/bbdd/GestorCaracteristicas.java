/*
 * Queries the caracteristicas table, either for one sector or for one id. The database handle
 * comes from GestorConfiguracion when the first instance is built, so it points at the online or
 * offline database chosen at that moment. It stays on that database until reload closes it and
 * drops the instance.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norravio.vive.models.Caracteristica;

public class GestorCaracteristicas {

	private static SQLiteDatabase db;
	private static GestorCaracteristicas instance;

    private static final String TAG = GestorCaracteristicas.class.getSimpleName();

	public static class TCaracteristicas {

		public static String _ID = "_id";
		public static String TABLE_NAME = "caracteristicas";
		public static String CARACTERISTICAS_ID = "CaracteristicaID";
		public static String NOMBRE = "Nombre";
		public static String SECTOR_ID = "SectorID";
		public static String ORDEN = "Orden";
		public static String HACER_AND = "HacerAnd";
	}

	private GestorCaracteristicas(Context c){
		// The handle is static, so every instance and reload share this one connection.
		db = GestorConfiguracion.getInstance(c).getDatabase(c);
	}

	public static GestorCaracteristicas getInstance(Context c) {
		if(instance == null) {
			instance = new GestorCaracteristicas(c);
		}
		return instance;
	}

	public static void reload() {
		instance = null;
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	////////////////////////////// CARACTERISTICAS /////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////

	public Cursor getCaracteristicasFromSector(int sectorId){

		// The sector id is bound as text through ? rather than joined into the SQL.
		String selection = TCaracteristicas.SECTOR_ID  +" = ? ";
		String[] selectionArgs = {""+sectorId};

		// CaracteristicaID is renamed to _id because Android's CursorAdapter needs a column with
		// that name.
		String[] projection = {TCaracteristicas.CARACTERISTICAS_ID+ " as " + TCaracteristicas._ID,
				TCaracteristicas.NOMBRE, 
				TCaracteristicas.SECTOR_ID,
				TCaracteristicas.ORDEN,
				TCaracteristicas.HACER_AND};

		Cursor c = db.query(TCaracteristicas.TABLE_NAME, projection, selection, selectionArgs,
				null, null, TCaracteristicas.ORDEN, null);

		// The cursor is left open for the caller to close, and exceptions from the query reach the
		// caller.
		return c;
    }



    public Caracteristica getCaracteristicaFromId(int id){

        try {

            String selection = TCaracteristicas.CARACTERISTICAS_ID + " = ? ";
            String[] selectionArgs = {"" + id};

            Cursor c = db.query(TCaracteristicas.TABLE_NAME, null, selection, selectionArgs,
                    null, null, TCaracteristicas.ORDEN, null);

            // Only the first matching row is read. The ORDER BY only decides which row that is if
            // an id appears more than once.
            if (c.moveToFirst()) {

                String nombre = c.getString(c.getColumnIndex(TCaracteristicas.NOMBRE));
                int sector = c.getInt(c.getColumnIndex(TCaracteristicas.SECTOR_ID));
                int orden = c.getInt(c.getColumnIndex(TCaracteristicas.ORDEN));
                int hacerAnd = c.getInt(c.getColumnIndex(TCaracteristicas.HACER_AND));

                Caracteristica caracteristica = new Caracteristica(id, nombre, sector, orden, hacerAnd);

                c.close();
                return caracteristica;
            }
            c.close();

        }catch (Exception ex){
            Log.e(TAG, "Error: "+ex.toString());
            ex.printStackTrace();
        }

        // null means no row matched or the query failed.
        return null;
    }

}
