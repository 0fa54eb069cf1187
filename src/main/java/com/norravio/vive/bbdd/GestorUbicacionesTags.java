/*
 * Holds the table and column names of the location-to-tag link table, which other managers use in
 * their join queries. Like the other managers, it keeps a lazily built instance and a reload()
 * that closes its static DBHelper2 handle.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class GestorUbicacionesTags {
	
	public static class TUbicacionesTags {
		public static String ATRIBUTO_ID = "AtributoID";
		public static String UBICACION_ID = "UbicacionID";
		public static String TABLE_NAME = "ubicacionestags";
	}
	
	private static SQLiteDatabase db;
	
	private static GestorUbicacionesTags instance;
	
	private GestorUbicacionesTags(Context context) {
		// Crear o obtener la BBDD.
		db = DBHelper2.getInstance(context).getWritableDatabase();
	}

	public static GestorUbicacionesTags getInstance(Context context) {
		if (instance == null) {

			instance = new GestorUbicacionesTags(context);
		}

		return instance;
	}

	public static void reload() {
		instance = null;
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

}
