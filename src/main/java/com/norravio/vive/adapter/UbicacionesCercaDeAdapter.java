/*
 * Builds rows for the nearby locations list. Each row shows the location name in the parent sector
 * color and its own sector name in a color derived from that sector. It also shows a distance that
 * can be followed by a reference text, an image, a star icon for one sector and a recommended
 * badge. A highlight shows while the promotion date is current. Highlight drawables are created
 * per row from that row's sector color, and setItems swaps the list and triggers a redraw.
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
 * @ClassName: UbicacionesCercaDeAdapter
 * @Description Adaptador de ubicaciones para la seccion "Cerca de.."
 */
public class UbicacionesCercaDeAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<Ubicacion> items;
	private LayoutInflater inflater;
	/**
	 * Color of the location name in every row.
	 */
	private int colorSectorPadre;
	private Calendar today;
	/**
	 * When true, the distance strings use the alternate format resources and append
	 * ubicacionDetalle after a space.
	 */
	private boolean fromDetalleUbicacion;
	private String ubicacionDetalle;
	
	public UbicacionesCercaDeAdapter(Context context, ArrayList<Ubicacion> items, int colorSectorPadre) {
		super();
		
		this.context = context;
		this.items = items;
		this.colorSectorPadre = colorSectorPadre;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Set to the construction instant, not midnight, so a date earlier on the same day already
		// counts as past.
		this.today = Calendar.getInstance();
	}
	
	public UbicacionesCercaDeAdapter(Context context, ArrayList<Ubicacion> items, int colorSectorPadre, boolean fromDetalleUbicacion, String ubicacionDetalle) {
		this(context, items, colorSectorPadre);
		
		this.fromDetalleUbicacion = fromDetalleUbicacion;
		this.ubicacionDetalle = ubicacionDetalle;
	}
	
	/**
	 * Metodo para settear los nuevos items al adaptador.
	 * @param items Array list con los datos a mostrar.
	 */
	public void setItems(ArrayList<Ubicacion> items) {		
		this.items = items;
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
			rowView = this.inflater.inflate(R.layout.adapter_ubicaciones_cercade, null);			
			ViewHolder holder = new ViewHolder();
			
			holder.imagen = (ImageView) rowView.findViewById(R.id.imagen_cercade);
			holder.imagenEstrellas = (ImageView) rowView.findViewById(R.id.imgEstrellas_cercade);
			holder.nombre = (TextView) rowView.findViewById(R.id.nombre_cercade);
			holder.sector = (TextView) rowView.findViewById(R.id.sector_cercade);
			holder.distancia = (TextView) rowView.findViewById(R.id.distancia_cercade);
			holder.recomendado = (ImageView) rowView.findViewById(R.id.img_recomendado_cercade);
			
			rowView.setTag(holder);
		}

		Ubicacion u = items.get(position);		
		// Subtracting 0x01000000 lowers the alpha byte by one: opaque 0xFF336699 becomes
		// 0xFE336699. The result colors the sector text and the highlight.
		int colorSector = u.getSectorColor() - 0X01000000;
		
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		holder.nombre.setText(u.getNombre());
		holder.nombre.setTextColor(this.colorSectorPadre);
		// getSector() has to return a sector for every location shown here.
		holder.sector.setText(u.getSector().getNombreSector());
		holder.sector.setTextColor(colorSector);
		
		float distancia = u.getDistancia();
		// A value of -1 blanks the text. Above 1000 metres the value is divided by 1000 as a
		// double, 2500 giving 2.5, and formatted in km. Otherwise the int-truncated metres are
		// used, 999.8 giving 999.
		if(distancia!=-1) {
			if (distancia > 1000) {
				
				double distanciaKmAux = distancia / 1000;
				String cadena = "";
				if(fromDetalleUbicacion) {
					
					// For example, with ubicacionDetalle "X" the km text gets " X" appended.
					cadena  = String.format(context.getString(R.string.distancia_km_cercade), distanciaKmAux)+" "+ubicacionDetalle;
				}
				else {
					cadena  = String.format(context.getString(R.string.distancia_km), distanciaKmAux);
				}
				holder.distancia.setText(cadena);
			}
			else {
				
				String cadena = "";
				if(fromDetalleUbicacion) {
					
					cadena = String.format(context.getString(R.string.distancia_m_cercade), (int) distancia)+" "+ubicacionDetalle;
				}
				else {
					cadena = String.format(context.getString(R.string.distancia_m), (int) distancia);
				}
				holder.distancia.setText(cadena);
			}
		}
		else {
			// The text is blanked rather than hidden, so the row layout keeps the same shape.
			holder.distancia.setText("");
		}
		
		if(u.getUrlImagen()!=null && u.getUrlImagen().length()>0) {
			UtilImagen.loadImagen(context,holder.imagen,u.getUrlImagen(),true,null);
		}
		
		// Only sector SECTOR_ID_ALOJAMIENTOS shows the star image.
		if(u.getSectorid()==ConfigurationApp.SECTOR_ID_ALOJAMIENTOS) {
			holder.imagenEstrellas.setVisibility(View.VISIBLE);
			
			String imagenEstrellas = u.getIconEstrellas();
			if(imagenEstrellas!=null && imagenEstrellas.length()>0) {
					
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
			
			// before compares full instants. Because today was taken at construction, a promotion
			// that ended earlier that same day is already hidden.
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
				// The idle fill adds 0x30000000 to the sector color with wraparound: 0xFE336699
				// gives 0x2E336699.
				GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0X30000000 + colorSector,0X30000000 + colorSector});
				drawable.setGradientType(GradientDrawable.RECTANGLE);
				drawable.setStroke(Util.getPixels(context, 3), colorSector);
				drawable.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
				
				StateListDrawable stateListDrawable = new StateListDrawable();
				// The pressed fill adds 0x99000000: 0xFE336699 wraps to 0x97336699, a stronger
				// tint than the idle one.
				GradientDrawable drawablepressed = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0X99000000 + colorSector,0X99000000 + colorSector});
				drawablepressed.setGradientType(GradientDrawable.RECTANGLE); 
				drawablepressed.setStroke(Util.getPixels(context, 3), colorSector);
				drawablepressed.setCornerRadii(new float[]{10,10,10,10,10,10,10,10});
				
				stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, drawablepressed);
				stateListDrawable.addState(new int[] {android.R.attr.state_focused}, drawablepressed);
				// A row that is neither pressed nor focused selects the idle drawable; new
				// drawables are built for each highlighted row.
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
		TextView sector;
		TextView distancia;
		ImageView recomendado;
	}
}
