/*
 * Builds list rows for locations. Each row has the name in the caller's color, an optional
 * distance, a remote image and a star icon for one sector. It also shows a recommended badge and a
 * highlighted background while each promotion date has not passed. The constructor prepares a
 * midnight reference date and a rounded tinted drawable once, and getView rebinds each part of a
 * recycled row. setItems swaps the whole list and tells the list view to redraw.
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
 * @ClassName: UbicacionesAdapter
 * @Description Adaptador de ubicaciones.
 */
public class UbicacionesAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Ubicacion> items;
	private LayoutInflater inflater;
	/**
	 * Text and border color of every row, and also the base of the highlight tint.
	 */
	private int color;
	private Calendar today;
	/**
	 * Idle-state background for highlighted rows, built once and shared by all of them.
	 */
	private GradientDrawable drawable;
	/**
	 * When true, the distance text is hidden for every row.
	 */
	private boolean sinDistancia;

	public UbicacionesAdapter(Context context, ArrayList<Ubicacion> items, int color) {
		super();
		
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.color = color;
		
		// Taken once, so the expiry checks below compare against midnight of the day the adapter
		// was built, not the time each row is drawn: a date of today still counts.
		today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Adding 0x30000000 shifts the alpha byte with int wraparound: an opaque 0xFF336699 gives
		// 0x2F336699, a light translucent fill. Both gradient stops are equal, so the fill is
		// flat.
		int color_ini = 0X30000000 + color;
		int color_fin = 0X30000000 + color;
		drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color_ini,color_fin});
		drawable.setGradientType(GradientDrawable.RECTANGLE);
		drawable.setStroke(Util.getPixels(context, 3), color);
		// Eight values give one x and one y radius for each of the four corners.
		drawable.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
	}
	
	public UbicacionesAdapter(Context context, ArrayList<Ubicacion> items, int color, boolean sinDistancia) {
		this(context, items, color);
		this.sinDistancia = sinDistancia;
	}
	
	/**
	 * Metodo para settear los nuevos items al adaptador.
	 * @param items Array list con los datos a mostrar.
	 */
	public void setItems(ArrayList<Ubicacion> items) {		
		this.items = items;
		// Without this call the list would keep showing the old rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {		
		if(rowView==null) {			
			rowView = this.inflater.inflate(R.layout.adapter_ubicaciones, null);			
			ViewHolder holder = new ViewHolder();
			
			holder.imagen = (ImageView) rowView.findViewById(R.id.imagen);
			holder.imagenEstrellas = (ImageView) rowView.findViewById(R.id.imgEstrellas);
			holder.nombre = (TextView) rowView.findViewById(R.id.nombre);
			holder.distancia = (TextView) rowView.findViewById(R.id.distancia);
			holder.recomendado = (ImageView) rowView.findViewById(R.id.img_recomendado);
			
			rowView.setTag(holder);
		}

		Ubicacion u = items.get(position);		
		
		ViewHolder holder = (ViewHolder) rowView.getTag();
    	
		holder.nombre.setText(u.getNombre());
		holder.nombre.setTextColor(this.color);
		
		
		if(!sinDistancia) {
			float distancia = u.getDistancia();
			// A value of -1 marks an unknown distance and blanks the text. Above 1000 the value is
			// divided by 1000 for the km format, so 2500 is passed as 2.5. A value of 1000 or less
			// goes through the metre format truncated to an int, so 999.8 becomes 999.
			if(distancia!=-1) {
				if (distancia > 1000) {
					
					String cadena  = String.format(context.getString(R.string.distancia_km), (double) (distancia / 1000));
					holder.distancia.setText(cadena);
				}
				else {
					
					String cadena = String.format(context.getString(R.string.distancia_m), (int) distancia);
					holder.distancia.setText(cadena);
				}
			}
			else {
				holder.distancia.setText("");
			}
		}
		else {
			// INVISIBLE rather than GONE keeps the text's space in the layout.
			holder.distancia.setVisibility(View.INVISIBLE);
		}
		
		if(u.getUrlImagen()!=null && u.getUrlImagen().length()>0) {
			UtilImagen.loadImagen(context,holder.imagen,u.getUrlImagen(),true,null);
		}
		
		// Only sector SECTOR_ID_ALOJAMIENTOS shows the star image.
		if(u.getSectorid()==ConfigurationApp.SECTOR_ID_ALOJAMIENTOS) {
			holder.imagenEstrellas.setVisibility(View.VISIBLE);
			
			String imagenEstrellas = u.getIconEstrellas();
			if(imagenEstrellas!=null && imagenEstrellas.length()>0) {
					
				// Star icons are local files under the current area's folder, addressed like the
				// other icon paths.
				String direccion = "file:///"+ SD.getRUTA(context)+GestorAreas.getInstance(context).getAreaActual().getNombreNormalizado()+"/"+imagenEstrellas;
				UtilImagen.loadImagen(context,holder.imagenEstrellas,direccion,false,null);
			}
		}
		else {
			holder.imagenEstrellas.setVisibility(View.GONE);
		}
		
		if(u.getRecomendadoHasta()!=null && u.getRecomendadoHasta().length()>0) {
			// Made visible first because a recycled row may have it GONE; it is hidden again below
			// if the date has passed.
			holder.recomendado.setVisibility(View.VISIBLE);
			
			// The stored value must be epoch milliseconds as decimal text; anything else makes
			// parseLong throw NumberFormatException.
			long fechaMillis = Long.parseLong(u.getRecomendadoHasta());				
			Date fecha = new Date(fechaMillis);
			
			Calendar c = Calendar.getInstance();
			c.setTime(fecha);
			
			if(c.before(today)) {
				holder.recomendado.setVisibility(View.GONE);
			}
			else {			
				holder.recomendado.setImageDrawable(context.getResources().getDrawable(R.drawable.recomendado));
			}
		}
		else {
			holder.recomendado.setVisibility(View.GONE);
		}
		
		// A non-empty, unexpired featured date gives a state-list background. Otherwise the
		// default cell selector is set, so a recycled row loses any earlier highlight.
		if(u.getDestacadoHasta()!=null && u.getDestacadoHasta().length()>0) {
			long fechaMillis = Long.parseLong(u.getDestacadoHasta());				
			Date fecha = new Date(fechaMillis);
			
			Calendar c = Calendar.getInstance();
			c.setTime(fecha);
			
			if(c.before(today)) {
				rowView.findViewById(R.id.container_ubicacion).setBackgroundResource(R.drawable.fondocelda_selector);
				
			}
			else {
				StateListDrawable stateListDrawable = new StateListDrawable();
				// Pressed and focused states use a stronger tint: 0x99000000 added to opaque
				// 0xFF336699 wraps to 0x98336699.
				GradientDrawable drawable_pressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0X99000000 + color,0X99000000 + color});
				drawable_pressed.setGradientType(GradientDrawable.RECTANGLE); 
				drawable_pressed.setStroke(Util.getPixels(context, 3), color);
				drawable_pressed.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
				
				stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, drawable_pressed);
				stateListDrawable.addState(new int[] {android.R.attr.state_focused}, drawable_pressed);
				// The idle state matches only when the row is neither pressed nor focused, and
				// then uses the shared drawable built in the constructor.
				stateListDrawable.addState(new int[] {-android.R.attr.state_pressed, -android.R.attr.state_focused}, drawable);
				rowView.findViewById(R.id.container_ubicacion).setBackgroundDrawable(stateListDrawable);
			}
		}
		else {
			rowView.findViewById(R.id.container_ubicacion).setBackgroundResource(R.drawable.fondocelda_selector);
		}
		
		return rowView;
	}
	
	/**
	 * @ClassName: ViewHolder
	 * @Description Clase interna para almacenar los datos de cada view.
	 */
	private class ViewHolder {
		
		ImageView imagen;
		ImageView imagenEstrellas;
		TextView nombre;
		TextView distancia;
		ImageView recomendado;
	}
}
