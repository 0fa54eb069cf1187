/*
 * Binds place rows from a database cursor into list items with name, image, an optional star image
 * and two badges that expire by date. newView only inflates the row layout, and bindView does all
 * per-row work: it reads columns by name, looks up the image and star file names by the row's _ID,
 * and sets each view's visibility and background. The constructor fixes a midnight reference day
 * and one bordered rounded drawable, and every bind reads both as shared state.
 */
package com.norravio.vive.offline.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorImagenes;
import com.norravio.vive.bbdd.GestorUbicaciones;
import com.norravio.vive.other.SD;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilDate;
import com.norravio.vive.util.UtilImagen;

import java.util.Calendar;
import java.util.Date;

/**
 * Cursor adapter for the place list. Each row shows name, image, star image for
 * SECTOR_ID_ALOJAMIENTOS, and recommended and featured badges, with both badges checked against
 * the date the adapter was built.
 */
public class UbicacionesCursorAdapter extends CursorAdapter {
	/**
	 * color holds the primary color passed to the constructor and is applied to each row's name
	 * text.
	 */
	int layout,
	color;
	private LayoutInflater inflater;
	Context context;
	private Calendar today;
	private GradientDrawable drawable;

	public UbicacionesCursorAdapter(Context context, Cursor cursor,
			int colorPrimario) {
		// The true flag asks CursorAdapter to requery automatically when the cursor's content
		// changes.
		super(context, cursor, true);
		this.context=context;
		this.color=colorPrimario;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Midnight of the day the adapter is built, so a date of today still counts. An adapter
		// kept across midnight compares against the old day.
		this.today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Both gradient stops are the same value, colorPrimario plus a fixed constant, so the fill
		// is one flat color. The stroke below uses colorPrimario unchanged.
		drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				805306368 + colorPrimario, 805306368 + colorPrimario });
		drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		// The border width is 3 passed through Util.getPixels.
		drawable.setStroke(Util.getPixels(context, 3), colorPrimario);
		// GradientDrawable takes an x/y radius pair for each of the four corners, so eight values
		// of 10 round every corner equally.
		drawable.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = inflater.inflate(R.layout.adapter_ubicaciones, null);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder;
		holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.nombre);
		holder.image = (ImageView) view.findViewById(R.id.imagen);
		holder.imagenEstrellas = (ImageView) view
				.findViewById(R.id.imgEstrellas);
		holder.txtdistancia = (TextView) view.findViewById(R.id.distancia);
		
		
		// A null or empty value in either end-date column means that row gets no badge or no
		// featured background.
		String recomenadoHasta = cursor
				.getString(cursor
						.getColumnIndex(GestorUbicaciones.TUbicaciones.RECOMENDADO_HASTA));
		
		String destacadoHasta=cursor.getString(cursor
				.getColumnIndex(GestorUbicaciones.TUbicaciones.DESTACADO_HASTA));

		holder.name.setText(cursor.getString(cursor
				.getColumnIndex(GestorUbicaciones.TUbicaciones.NOMBRE)));
		holder.name.setTextColor(color);

		int id = cursor.getInt(cursor
				.getColumnIndex(GestorUbicaciones.TUbicaciones._ID));
		
		String nombreImagen = GestorImagenes.getInstance(context)
				.getNombreImagenFromUbicacionId(id);
		
		// When no image name is found, the image view is left untouched.
		if (nombreImagen != null) {
			UtilImagen.loadImagen(context, holder.image, UtilImagen.URL_IMG
					+ nombreImagen, true, null);
		}

		int sector = cursor.getInt(cursor
				.getColumnIndex(GestorUbicaciones.TUbicaciones.SECTOR_ID));

		// sector de hoteles: se muestran las estrellas
		if (sector == ConfigurationApp.SECTOR_ID_ALOJAMIENTOS) {
			holder.imagenEstrellas.setVisibility(View.VISIBLE);
			String nombreImagenEstrella=GestorUbicaciones.getInstance(context).getEstrellasFromUbicacionId(id);
			if(nombreImagenEstrella!=null){
				UtilImagen.loadImagen(
						context,
						holder.imagenEstrellas,
						"file:///"
								+ SD.getRUTA(context)
								+ GestorAreas.getInstance(context)
										.getAreaActual().getNombreNormalizado()+"/"
								+ nombreImagenEstrella, false,null);
			}
		} else {
			holder.imagenEstrellas.setVisibility(View.GONE);
		}

		// INVISIBLE hides the distance but keeps its space in the layout.
		holder.txtdistancia.setVisibility(View.INVISIBLE);

		ImageView imgRecomendado = (ImageView) view
				.findViewById(R.id.img_recomendado);
		if (recomenadoHasta != null && recomenadoHasta.length() > 0) {

			imgRecomendado.setVisibility(View.VISIBLE);

			// Parsing "yyyy-MM-dd" gives midnight of that day. An end date equal to today equals
			// the midnight reference, so before() is false and the badge still shows on its last
			// day.
			Date fechaRecomenado = UtilDate.getDateFromTextWithFormat(
					recomenadoHasta, "yyyy-MM-dd");
			Calendar cRecomendado = Calendar.getInstance();
			cRecomendado.setTime(fechaRecomenado);
			
			if(cRecomendado.before(today)){
				imgRecomendado.setVisibility(View.GONE);
			}else{
				imgRecomendado.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.recomendado));
			}
		} else {
			imgRecomendado.setVisibility(View.GONE);
		}
		
		// Featured rows that are still current get the shared bordered drawable. Expired or
		// missing dates restore the normal cell selector, which reused rows need.
		if(destacadoHasta!=null && destacadoHasta.length()>0){
			Date fechaDestacado = UtilDate.getDateFromTextWithFormat(
					destacadoHasta, "yyyy-MM-dd");
			Calendar cDestacado = Calendar.getInstance();
			cDestacado.setTime(fechaDestacado);
			if(cDestacado.before(today)){
				view.findViewById(R.id.container_ubicacion).setBackgroundResource(R.drawable.fondocelda_selector);
			}else{
				// The same drawable instance is set on every featured row.
				view.findViewById(R.id.container_ubicacion).setBackgroundDrawable(drawable);
			}
		}else{
			view.findViewById(R.id.container_ubicacion).setBackgroundResource(R.drawable.fondocelda_selector);
		}
	}

	/**
	 * Groups the four row views that bindView looks up.
	 */
	public static class ViewHolder {
		TextView name, txtdistancia;
		ImageView image, imagenEstrellas;
	}
	
}
