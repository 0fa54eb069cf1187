/*
 * Turns a list of Ubicacion into list rows, recycling each row's views through a ViewHolder.
 * getView derives one color per row from the sector and reuses it for the name, the sector label,
 * and the border and fill of a highlighted background. Recommended and highlighted states come
 * from comparing each stored end time with the moment the adapter was created. setItems replaces
 * the whole list and redraws.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.models.Ubicacion;
import com.norravio.vive.other.SD;
import com.norravio.vive.util.ConfigurationApp;
import com.norravio.vive.util.Util;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Location rows tinted with their sector color, showing distance, a star icon for sector
 * SECTOR_ID_ALOJAMIENTOS, a recommended badge and a highlighted background while their dates allow.
 */
public class NewUbicacionesAdapter extends BaseAdapter {


	private ArrayList<Ubicacion> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Captured once in the constructor and never refreshed, so an end time that passes while the
	 * adapter lives still counts as current until a new adapter is built.
	 */
	private Calendar today;

	public NewUbicacionesAdapter(Context context, ArrayList<Ubicacion> items) {
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		today = Calendar.getInstance();
	}
	


	/**
	 * Replaces the list reference and asks the list to rebuild its rows.
	 */
	public void setItems(ArrayList<Ubicacion> ubis) {
		this.items = ubis;
		notifyDataSetChanged();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.adapter_ubicaciones_new, null);

			holder = new ViewHolder();
			holder.imagen = (ImageView) convertView.findViewById(R.id.iv_ubicacion);
			holder.imagenEstrellas = (ImageView) convertView.findViewById(R.id.iv_estrellas);
			holder.nombre = (TextView) convertView.findViewById(R.id.tv_nombre_ubicacion);
			holder.distancia = (TextView) convertView.findViewById(R.id.tv_distancia);
			holder.recomendado = (ImageView) convertView.findViewById(R.id.iv_recomendado);
			holder.sector = (TextView) convertView.findViewById(R.id.tv_ruta_sector);
			
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		final Ubicacion ubicacion = items.get(position);
		// Subtracting 1 << 24 lowers the top (alpha) byte by one, so 0xFF336699 becomes
		// 0xFE336699.
		final int color = ubicacion.getSectorColor() - (1 << 24);

		holder.nombre.setText(ubicacion.getNombre());
		holder.nombre.setTextColor(color);
		
		holder.sector.setText(ubicacion.getSector().getNombreSector());
		holder.sector.setTextColor(color);
		
		float distancia = ubicacion.getDistancia();
		// -1 means no distance is known
		if(distancia != -1.0F){
			
			// Values strictly above 1000 go to distancia_km divided by 1000, so 2500 gives 2.5.
			// Values of 1000 and below pass the truncated integer to distancia_m, so 850.7 gives
			// 850.
			if(distancia > 1000){
				String kilometros = String.format(context.getString(R.string.distancia_km), distancia/1000);
				holder.distancia.setText(kilometros);
			}else{
				String metros = String.format(context.getString(R.string.distancia_m), (int)distancia);
				holder.distancia.setText(metros);
			}
			
		}else{
			// Cleared explicitly because a recycled row may still hold the previous location's
			// distance.
			holder.distancia.setText("");
		}

		// A null or empty URL falls back to the placeholder, so a recycled row does not keep
		// another location's photo.
		if(ubicacion.getUrlImagen() != null && ubicacion.getUrlImagen().length() > 0)
			UtilImagen.loadImagen(context, holder.imagen, ubicacion.getUrlImagen(), true, null);
		else
			holder.imagen.setImageResource(R.drawable.img_placeholder);

		// Only sector SECTOR_ID_ALOJAMIENTOS shows the star rating icon
		if(ubicacion.getSectorid() == ConfigurationApp.SECTOR_ID_ALOJAMIENTOS){
			holder.imagenEstrellas.setVisibility(View.VISIBLE);
			String urlEstrellas = ubicacion.getIconEstrellas();
			if(urlEstrellas != null && urlEstrellas.length() > 0){
				String path ="file:///" + SD.getRUTA(context) + GestorAreas.getInstance(context).getAreaActual().getNombreNormalizado() +"/" + urlEstrellas;
				UtilImagen.loadImagen(context, holder.imagenEstrellas, path, false, null);
			}

		}else{
			holder.imagenEstrellas.setVisibility(View.GONE);
		}


		// recomendadoHasta is parsed as a millisecond timestamp string, and a non-numeric value
		// throws NumberFormatException. The badge is made visible first and hidden again if that
		// moment is before today.
		if(ubicacion.getRecomendadoHasta() != null && ubicacion.getRecomendadoHasta().length() > 0){
			holder.recomendado.setVisibility(View.VISIBLE);
			Date fecha = new Date(Long.parseLong(ubicacion.getRecomendadoHasta()));
			Calendar dateFuture = Calendar.getInstance();
			dateFuture.setTime(fecha);

			if(dateFuture.before(today)){
				holder.recomendado.setVisibility(View.GONE);
			}else{
				holder.recomendado.setImageDrawable(context.getResources().getDrawable(R.drawable.recomendado));
			}
		}else{
			holder.recomendado.setVisibility(View.GONE);
		}

		if (ubicacion.getDestacadoHasta() != null && ubicacion.getDestacadoHasta().length() > 0) {
			Date fecha = new Date(Long.parseLong(ubicacion.getDestacadoHasta()));
			Calendar dateFuture = Calendar.getInstance();
			dateFuture.setTime(fecha);

			// An expired highlight and a missing one both fall back to the plain
			// fondocelda_selector background, which also resets rows recycled from a highlighted
			// location.
			if (dateFuture.before(today)) {
				// Fondo no destacado
				convertView.findViewById(R.id.container_ubicacion).setBackgroundResource(
						R.drawable.fondocelda_selector);
			} else {
				// Fondo destacado
				GradientDrawable dNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						0x30000000 + color, 0x30000000 + color });

				// The fill colors set above add 0x30000000 or 0x99000000 to color, which lands in
				// the alpha byte and wraps in int arithmetic. With color 0x00336699 the fills are
				// 0x30336699 and 0x99336699. With 0xFE336699 they wrap to 0x2E336699 and
				// 0x97336699.
				dNormal.setGradientType(GradientDrawable.RECTANGLE);
				dNormal.setStroke(Util.getPixels(context, 3), color);
				// Eight values give an x and y radius for each of the four corners, so every
				// corner is rounded by 10 pixels.
				dNormal.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });

				StateListDrawable background = new StateListDrawable();

				GradientDrawable dPresionado = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						0x99000000 + color, 0x99000000 + color });

				dPresionado.setGradientType(GradientDrawable.RECTANGLE);
				dPresionado.setStroke(Util.getPixels(context, 3), color);
				dPresionado.setCornerRadii(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 });

				// Pressed or focused rows get the darker fill, and the last entry requires both
				// states to be absent. StateListDrawable picks the first entry that matches, so
				// this order decides which fill shows.
				background.addState(new int[] { android.R.attr.state_pressed }, dPresionado);
				background.addState(new int[] { android.R.attr.state_focused }, dPresionado);

				background.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_focused }, dNormal);

				convertView.findViewById(R.id.container_ubicacion).setBackgroundDrawable(background);
			}
		} else {
			convertView.findViewById(R.id.container_ubicacion).setBackgroundResource(R.drawable.fondocelda_selector);
		}



		return convertView;
	}

	private class ViewHolder {
		ImageView imagen;
		ImageView imagenEstrellas;
		TextView nombre;
		TextView distancia;
		ImageView recomendado;
		TextView sector;
	}

}
