/*
 * Reads rows from the tags table by characteristic and joins them with location-tag links and tag
 * icons. One lazily created instance shares a static database handle taken from
 * GestorConfiguracion. reload() drops the instance and closes that handle, so the next getInstance
 * call opens it again. The two query methods that return a Cursor leave closing it to the caller.
 * getAllTagsFromCaracteristicaId instead copies its rows into Tag objects and closes its own
 * cursor.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norravio.vive.bbdd.GestorTagIcons.TTagIcons;
import com.norravio.vive.bbdd.GestorUbicacionesTags.TUbicacionesTags;
import com.norravio.vive.models.Tag;

import java.util.ArrayList;

public class GestorTags {
	
	/**
	 * Column and table names of the tags table, also used by other managers when they build joins.
	 */
	public static class TTags {	
		
		public static String _ID = "_id";
		public static String ATRIBUTO_ID = "AtributoID";
		public static String TAG = "Tag";
		public static String ORDEN = "Orden";
		public static String CARACTERISTICA_ID = "CaracteristicaID";
		public static String TABLE_NAME = "tags";
		public static String TAG_ICON_ID = "TagIconID";
		
	}
	
	/**
	 * Static, so it outlives the instance; reload() closes it.
	 */
	private static SQLiteDatabase db;
	private static final String TAG = GestorTags.class.getSimpleName();
	
	private static GestorTags instance;
	
	private GestorTags(Context context) {
		// Crear o obtener la BBDD.
		db = GestorConfiguracion.getInstance(context).getDatabase(context);
	}

	/**
	 * Builds the instance only on the first call; later calls do not use their context argument.
	 */
	public static GestorTags getInstance(Context context) {
		if (instance == null) {

			instance = new GestorTags(context);
		}

		return instance;
	}

	public static void reload() {
		instance = null;
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	public Cursor getTagsFromCaracteristicaId(int caracteristicaid) {
		String selection = TTags.CARACTERISTICA_ID + " = ? ";
		String[] selectionArgs = {"" + caracteristicaid};

		// AtributoID is returned under the alias _id, the column name Android cursor adapters look
		// up.
		String[] projection = new String[] {TTags.ATRIBUTO_ID + " as " + TTags._ID, TTags.TAG, TTags.ORDEN, TTags.CARACTERISTICA_ID, TTags.TAG_ICON_ID};
		
		// Grouping by Tag yields one row per distinct tag text, and rows come ordered by Orden.
		Cursor cursor = db.query(TTags.TABLE_NAME, projection, selection, selectionArgs, TTags.TAG, null, TTags.ORDEN, null);
			
		return cursor;
	}
	
	public ArrayList<Tag> getAllTagsFromCaracteristicaId(int caracteristicaid) {
		
		// The inner join keeps only tags linked to at least one location. The id is qualified with
		// the table name because both tables have an AtributoID column.
		String query = "SELECT "+TTags.TAG+","+TTags.TABLE_NAME+"."+TTags.ATRIBUTO_ID+","+TTags.ORDEN+","+TTags.CARACTERISTICA_ID+","+TTags.TAG_ICON_ID
						+" FROM "
						+TTags.TABLE_NAME
						+" INNER JOIN "+TUbicacionesTags.TABLE_NAME+" ON "+TTags.TABLE_NAME+"."+TTags.ATRIBUTO_ID+" = "+TUbicacionesTags.TABLE_NAME+"."+TUbicacionesTags.ATRIBUTO_ID
						+" WHERE "+TTags.CARACTERISTICA_ID+"="+caracteristicaid
						+" GROUP BY "+TTags.TAG
						+" ORDER BY "+TTags.ORDEN;		
		
		Cursor cursor = db.rawQuery(query,null);

		ArrayList<Tag> lista = new ArrayList<Tag>();
		
		while (cursor.moveToNext()) {
			int atributoID = cursor.getInt(cursor.getColumnIndex(TTags.ATRIBUTO_ID));
			String tag = cursor.getString(cursor.getColumnIndex(TTags.TAG));
			int orden = cursor.getInt(cursor.getColumnIndex(TTags.ORDEN));
			int caracteristicaID = cursor.getInt(cursor.getColumnIndex(TTags.CARACTERISTICA_ID));
			int tagIconID = cursor.getInt(cursor.getColumnIndex(TTags.TAG_ICON_ID));
			
			Tag t = new Tag(atributoID, tag, orden, caracteristicaID, tagIconID);
			
			lista.add(t);
		}
		
		cursor.close();
			
		return lista;
	}
	
	public Cursor getServiciosFromUbicacionId(int ubicacionid) {

		try {
			
			// Lists the tag text and icon name for each tag attached to the location, with the
			// icon id aliased as _id. Returns null if building or running the query throws.
			String query = "SELECT "+TTagIcons.TABLE_NAME+"."+TTagIcons.TAG_ICON_ID+" as "+TTagIcons._ID+", "+TTagIcons.TABLE_NAME+"."+TTagIcons.NAME+", "+TTags.TABLE_NAME+"."+TTags.TAG
					+" FROM "+TUbicacionesTags.TABLE_NAME
					+" INNER JOIN "+TTags.TABLE_NAME+" ON "+TUbicacionesTags.TABLE_NAME+"."+TUbicacionesTags.ATRIBUTO_ID+" = "+TTags.TABLE_NAME+"."+TTags.ATRIBUTO_ID
					+" INNER JOIN "+TTagIcons.TABLE_NAME+" ON "+TTags.TABLE_NAME+"."+TTags.TAG_ICON_ID+" = "+TTagIcons.TABLE_NAME+"."+TTagIcons.TAG_ICON_ID
					+" WHERE "+TUbicacionesTags.UBICACION_ID+"="+ubicacionid
					+" ORDER BY "+TTags.ORDEN;
			
			Cursor c = db.rawQuery(query,null);
			
			return c;

		} catch (Exception e) {
			Log.e(TAG,"Error: "+e.toString());
			e.printStackTrace();
		}

		return null;
	}
	
}
