/*
 * Answers location queries against the ubicaciones table, filtering by sector and by selected
 * tags, and builds a full Ubicacion model from one row plus data fetched through other managers.
 * One lazily built instance shares a static database handle from DBHelper2, which reload() clears
 * and closes. Methods that return a Cursor pass ownership to the caller; the others close their
 * cursor before returning. The tag filter adds one subquery over ubicacionestags for each
 * characteristic that has a selection, so a location must pass every one of them to be returned.
 */
package com.norravio.vive.bbdd;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norravio.vive.bbdd.GestorTagIcons.TTagIcons;
import com.norravio.vive.bbdd.GestorTags.TTags;
import com.norravio.vive.bbdd.GestorUbicacionesTags.TUbicacionesTags;
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Tag;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.util.UtilDate;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

public class GestorUbicaciones {
	
	/**
	 * Column names of the ubicaciones table. HORARIO_LIBRE is read only when the queried row
	 * actually has that column.
	 */
	public static class TUbicaciones {
		public static String _ID = "_id";
		public static String SECTOR_ID = "SectorID";
		public static String UBICACION_ID = "UbicacionID";
		public static String NOMBRE = "Nombre";
		public static String NOMBRE_NORMALIZADO = "NNorm";
		public static String EMPRESA = "Empresa";
		public static String DIRECCION = "Direccion";
		public static String COD_POSTAL = "CodPostal";
		public static String POBLACION_ID = "PoblacionID";
		public static String TELEFONO = "Telefono";
		public static String MOVIL = "Movil";
		public static String EMAIL = "Email";
		public static String WEB = "Web";
		public static String FACEBOOK_PAGE = "FacebookURL";
		public static String FAX = "Fax";
		public static String GPS_LAT = "GPSlat";
		public static String GPS_LONG = "GPSlong";
		public static String INFO = "Info";
		public static String HORARIO_LIBRE = "HorT";
		public static String TABLE_NAME = "ubicaciones";
		public static String VISIBLE_HASTA = "VisibleHasta";
		public static String RECOMENDADO_HASTA = "RecomendadoHasta";
		public static String DESTACADO_HASTA = "DestacadoHasta";
	}
	
	/**
	 * Static handle shared by all calls and closed by reload(). After a reload, getInstance must
	 * run again before any query.
	 */
	private static SQLiteDatabase db;
	
	private static final String TAG = GestorUbicaciones.class.getSimpleName();
	
	
	private static GestorUbicaciones instance;
	
	private GestorUbicaciones(Context context) {
		// Crear o obtener la BBDD.
		db = DBHelper2.getInstance(context).getWritableDatabase();
	}

	public static GestorUbicaciones getInstance(Context context) {
		if (instance == null) {

			instance = new GestorUbicaciones(context);
		}

		return instance;
	}

	public static void reload() {
		instance = null;
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
	
	/**
	 * Locations of one sector, ordered by name, with UbicacionID aliased as _id for cursor
	 * adapters.
	 */
	public Cursor getAllUbicacionesWithSectorID(int sectorid) {
		String selection = TUbicaciones.SECTOR_ID + " = ? ";
		String[] selectionArgs = {"" + sectorid};

		String[] projection = new String[] {TUbicaciones.UBICACION_ID + " as " + TUbicaciones._ID, TUbicaciones.NOMBRE, TUbicaciones.EMPRESA,
				TUbicaciones.DIRECCION, TUbicaciones.POBLACION_ID, TUbicaciones.COD_POSTAL, TUbicaciones.TELEFONO, TUbicaciones.MOVIL,
				TUbicaciones.EMAIL, TUbicaciones.WEB, TUbicaciones.GPS_LAT, TUbicaciones.GPS_LONG, TUbicaciones.SECTOR_ID, TUbicaciones.RECOMENDADO_HASTA,
				TUbicaciones.DESTACADO_HASTA};
		
		Cursor cursor = db.query(TUbicaciones.TABLE_NAME, projection, selection, selectionArgs, null, null, TUbicaciones.NOMBRE, null);
			
		return cursor;
	}
	
	public Cursor getAllUbicaciones() {
		
		String[] projection = new String[] {TUbicaciones.UBICACION_ID + " as " + TUbicaciones._ID, TUbicaciones.NOMBRE, TUbicaciones.EMPRESA,
				TUbicaciones.DIRECCION, TUbicaciones.POBLACION_ID, TUbicaciones.COD_POSTAL, TUbicaciones.TELEFONO, TUbicaciones.MOVIL,
				TUbicaciones.EMAIL, TUbicaciones.WEB, TUbicaciones.GPS_LAT, TUbicaciones.GPS_LONG, TUbicaciones.SECTOR_ID, TUbicaciones.RECOMENDADO_HASTA,
				TUbicaciones.DESTACADO_HASTA};
		
		// No selection, grouping or ordering, so every row comes back in whatever order SQLite
		// returns it.
		Cursor cursor = db.query(TUbicaciones.TABLE_NAME, projection, null, null, null, null, null, null);
			
		return cursor;
	}
	
	/**
	 * Runs the same sector query and reports whether it found at least one row. The cursor is
	 * closed on both paths.
	 */
	public boolean hasUbicacion(int sectorid) {
		String selection = TUbicaciones.SECTOR_ID + " = ? ";
		String[] selectionArgs = {"" + sectorid};

		String[] projection = new String[] {TUbicaciones.UBICACION_ID + " as " + TUbicaciones._ID, TUbicaciones.NOMBRE, TUbicaciones.EMPRESA,
				TUbicaciones.DIRECCION, TUbicaciones.POBLACION_ID, TUbicaciones.COD_POSTAL, TUbicaciones.TELEFONO, TUbicaciones.MOVIL,
				TUbicaciones.EMAIL, TUbicaciones.WEB, TUbicaciones.GPS_LAT, TUbicaciones.GPS_LONG, TUbicaciones.SECTOR_ID, TUbicaciones.RECOMENDADO_HASTA,
				TUbicaciones.DESTACADO_HASTA};
		
		Cursor cursor = db.query(TUbicaciones.TABLE_NAME, projection, selection, selectionArgs, null, null, TUbicaciones.NOMBRE, null);
			
		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	/**
	 * Returns the locations of the sector that have at least one tag link and pass every
	 * characteristic filter, or null if the query throws.
	 */
	public Cursor getAllUbicacionesWithSectorIdAndFilters(Context context, int sectorid, ArrayList<Caracteristica> caracteristicas) {

		try {
			
			String filters = "";
			
			if (caracteristicas != null) {
			
				for (Caracteristica c : caracteristicas) {
					
					// Comma-separated ids of this characteristic's selected tags. For example,
					// selected ids 5 and 9 give "5,9" and seleccionados = 2.
					String tags = "";
					int seleccionados = 0;
					for (Tag t : c.getTags()) {
						if (t.isSeleccionado()) {
							tags += (tags.length() > 0 ? "," : "") + t.getAtributoId();
							seleccionados++;
						}
					}
					
					// A characteristic with no selected tag adds no condition.
					if (tags.length() > 0) {
						
						// When getHacerAnd() is 0, a location passes if it is linked to any listed
						// tag. Otherwise the subquery groups the matching links per location and
						// keeps those whose count equals seleccionados, so with "5,9" a location
						// needs COUNT(*)=2.
						if (c.getHacerAnd() == 0) {

							filters += " AND ut."+TUbicaciones.UBICACION_ID+" IN (SELECT utag."+TUbicacionesTags.UBICACION_ID+" FROM "
										+TUbicacionesTags.TABLE_NAME+" AS utag WHERE utag."+TUbicacionesTags.ATRIBUTO_ID+" IN ("+tags+"))";
						} else {
							
							// La ubicación debe tener todos los tags seleccionados
							filters += " AND ut."+TUbicacionesTags.UBICACION_ID+" IN (SELECT utag."+TUbicacionesTags.UBICACION_ID+" FROM "
 										+TUbicacionesTags.TABLE_NAME+" AS utag WHERE utag."+TUbicacionesTags.ATRIBUTO_ID+" IN ("+tags+")"
 										+" GROUP BY utag." +TUbicacionesTags.UBICACION_ID
 										+" HAVING COUNT(*)=" + seleccionados + ")";
						}
					}
				}
			}
			
			// Only the columns needed for list display are selected, with UbicacionID aliased as
			// _id.
			String proyeccion = " u."+TUbicaciones.UBICACION_ID + " as " + TUbicaciones._ID + ", u."+TUbicaciones.NOMBRE+", u."+TUbicaciones.SECTOR_ID+", u."+TUbicaciones.TELEFONO+", u."+TUbicaciones.GPS_LAT+", u."+TUbicaciones.GPS_LONG
								+", u."+TUbicaciones.RECOMENDADO_HASTA+", u."+TUbicaciones.DESTACADO_HASTA+" ";
					
			// Joining through ubicacionestags leaves out locations without any tag link. GROUP BY
			// collapses the row the join yields for each link back into one row per location.
			String query = "SELECT "+proyeccion
							+" FROM "+TUbicacionesTags.TABLE_NAME+" AS ut"
							+" JOIN "+TUbicaciones.TABLE_NAME+" AS u WHERE u."+TUbicaciones.UBICACION_ID+"=ut."+TUbicacionesTags.UBICACION_ID
							+" AND u."+TUbicaciones.SECTOR_ID+"="+sectorid
							+" " + filters
							+" GROUP BY ut."+TUbicacionesTags.UBICACION_ID
							+" ORDER BY u."+TUbicaciones.NOMBRE;
			
			Log.i(TAG,"RAW: "+query);
			
			Cursor c = db.rawQuery(query,null);
			
			return c;
			
		} catch (Exception e) {
			Log.e(TAG,"Error: "+e.toString());
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Returns the icon name of the location's first tag, by Orden, among tags whose characteristic
	 * id is 402, or null when there is none.
	 */
	public String getEstrellasFromUbicacionId(int ubicacionid) {

		String query = "SELECT "+TTagIcons.NAME+" FROM "+TUbicacionesTags.TABLE_NAME+" INNER JOIN "+TTags.TABLE_NAME+" ON "+TUbicacionesTags.TABLE_NAME+"."+TUbicacionesTags.ATRIBUTO_ID+"="+TTags.TABLE_NAME+"."+TTags.ATRIBUTO_ID
					+" INNER JOIN "+TTagIcons.TABLE_NAME+" ON "+TTags.TABLE_NAME+"."+TTags.TAG_ICON_ID+"="+TTagIcons.TABLE_NAME+"."+TTagIcons.TAG_ICON_ID
					+" WHERE "+TUbicacionesTags.UBICACION_ID+"="+ubicacionid
					+" AND "+TTags.TABLE_NAME+"."+TTags.CARACTERISTICA_ID+" = 402"
					+" ORDER BY "+TTags.ORDEN;
		
		Cursor c = db.rawQuery(query,null);
		
		if (c.moveToFirst()) {
			
			String nombre = c.getString(c.getColumnIndex(TTagIcons.NAME));
			c.close();
			return nombre;
			
		} else {
			c.close();
			return null;
		}
	}
	
	/**
	 * Builds a Ubicacion from every column of its row, since a null projection selects all
	 * columns. It then fills in the population name, image URL, star icon and schedules from other
	 * managers. Returns null when no row matches or anything throws.
	 */
	public Ubicacion getUbicacionFromUbicacionId(Context context, int ubicacionid) {
		
		try {

			
			String selection = GestorUbicaciones.TUbicaciones.UBICACION_ID + " = ? ";
			String[] selectionArgs = {"" + ubicacionid};
	
			String[] projection = null;
			
			Cursor cursor = db.query(GestorUbicaciones.TUbicaciones.TABLE_NAME, projection, selection, selectionArgs, null, null, null, null);
				
			if (cursor.moveToFirst()) {
				
				Ubicacion ubicacion = new Ubicacion(cursor.getInt(cursor.getColumnIndex(TUbicaciones.UBICACION_ID)),
											cursor.getString(cursor.getColumnIndex(TUbicaciones.NOMBRE)));
				
				ubicacion.setCodPostal(cursor.getString(cursor.getColumnIndex(TUbicaciones.COD_POSTAL)));
				ubicacion.setDireccion(cursor.getString(cursor.getColumnIndex(TUbicaciones.DIRECCION)));
				ubicacion.setEmail(cursor.getString(cursor.getColumnIndex(TUbicaciones.EMAIL)));
				ubicacion.setEmpresa(cursor.getString(cursor.getColumnIndex(TUbicaciones.EMPRESA)));
				ubicacion.setFax(cursor.getString(cursor.getColumnIndex(TUbicaciones.FAX)));
				ubicacion.setGpsLat(cursor.getString(cursor.getColumnIndex(TUbicaciones.GPS_LAT)));
				ubicacion.setGpsLong(cursor.getString(cursor.getColumnIndex(TUbicaciones.GPS_LONG)));
				ubicacion.setInformacion(cursor.getString(cursor.getColumnIndex(TUbicaciones.INFO)));
				ubicacion.setMovil(cursor.getString(cursor.getColumnIndex(TUbicaciones.MOVIL)));
				ubicacion.setPoblacionId(cursor.getInt(cursor.getColumnIndex(TUbicaciones.POBLACION_ID)));
				// Relies on setPoblacionId having run on the line above.
				ubicacion.setPoblacionNombre(GestorPoblacion.getInstance(context).getPoblacionNombreFromId(ubicacion.getPoblacionId()));
				ubicacion.setSectorid(cursor.getInt(cursor.getColumnIndex(TUbicaciones.SECTOR_ID)));
				ubicacion.setTelefono(cursor.getString(cursor.getColumnIndex(TUbicaciones.TELEFONO)));
				ubicacion.setWeb(cursor.getString(cursor.getColumnIndex(TUbicaciones.WEB)));
				ubicacion.setFacebookPage(cursor.getString(cursor.getColumnIndex(TUbicaciones.FACEBOOK_PAGE)));
				ubicacion.setInformacion(cursor.getString(cursor.getColumnIndex(TUbicaciones.INFO)));
				ubicacion.setUrlImage(UtilImagen.URL_IMG+GestorImagenes.getInstance(context).getNombreImagenFromUbicacionId(ubicacionid));
				
				// Runs its own query and closes its own cursor, while the outer cursor stays open
				// until after the remaining fields are read.
				ubicacion.setIconEstrellas(getEstrellasFromUbicacionId(ubicacionid));
				
				// Dates stored as yyyy-MM-dd text become the string of the millisecond value from
				// getTime(), and null or empty text becomes an empty string. DestacadoHasta below
				// follows the same rule.
				String recomendadoHasta = cursor.getString(cursor.getColumnIndex(TUbicaciones.RECOMENDADO_HASTA));
				if (recomendadoHasta != null && recomendadoHasta.length() > 0) {
					ubicacion.setRecomendadoHasta(""+UtilDate.getDateFromTextWithFormat(recomendadoHasta, "yyyy-MM-dd").getTime());
				} else {
					ubicacion.setRecomendadoHasta("");
				}
				
				String destacadoHasta = cursor.getString(cursor.getColumnIndex(TUbicaciones.DESTACADO_HASTA));
				if (destacadoHasta != null && destacadoHasta.length() > 0) {
					ubicacion.setDestacadoHasta(""+UtilDate.getDateFromTextWithFormat(destacadoHasta, "yyyy-MM-dd").getTime());
				} else {
					ubicacion.setDestacadoHasta("");
				}
				
				ubicacion.setHorarios(GestorHorarios.getInstance(context).getHorariosFromUbicacion(context, ""+ubicacionid));
				// getColumnIndex returns -1 when the row has no such column, so HorarioLibre stays
				// unset when HorT is absent.
				if (cursor.getColumnIndex(TUbicaciones.HORARIO_LIBRE) != -1) {
					ubicacion.setHorarioLibre(cursor.getString(cursor.getColumnIndex(TUbicaciones.HORARIO_LIBRE)));
				}
				ubicacion.setNombreNormalizado(cursor.getString(cursor.getColumnIndex(TUbicaciones.NOMBRE_NORMALIZADO)));
				
				cursor.close();
				
				return ubicacion;
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG,"Error: "+e.toString());
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Returns the location's SectorID, or -1 when no row matches or the query throws.
	 */
	public int getSectorPadreIdFromUbicacionId(int ubicacionid) {
		
		try {
			
			String selection = GestorUbicaciones.TUbicaciones.UBICACION_ID + " = ? ";
			String[] selectionArgs = {"" + ubicacionid};
	
			String[] projection = null;
			
			Cursor cursor = db.query(GestorUbicaciones.TUbicaciones.TABLE_NAME, projection, selection, selectionArgs, null, null, null, null);
				
			if (cursor.moveToFirst()) {
				
				int sectorid = cursor.getInt(cursor.getColumnIndex(TUbicaciones.SECTOR_ID));
				
				cursor.close();
						
				return sectorid;
			}

			cursor.close();
		} catch (Exception e) {
			Log.e(TAG,"Error: "+e.toString());
			e.printStackTrace();
		}
		
		return -1;
	}

}
