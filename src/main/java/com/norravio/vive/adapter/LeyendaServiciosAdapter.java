/*
 * Builds a non-clickable legend of services in which each row pairs a display name with an icon
 * file read from local storage under the current area's folder. servicios and serviciosNombre are
 * parallel lists matched by position.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.other.SD;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

public class LeyendaServiciosAdapter extends BaseAdapter {

	private ArrayList<String> servicios;
	private ArrayList<String> serviciosNombre;
	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The storage root is taken once at construction, while the area part of each path is looked
	 * up again on every getView call.
	 */
	private String rutaDB;

	public LeyendaServiciosAdapter(Context context, ArrayList<String> servicios, ArrayList<String> nombres) {
		this.context = context;
		this.servicios = servicios;
		serviciosNombre = nombres;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rutaDB = SD.getRUTA(context);
	}

	/**
	 * The count comes from servicios alone, so nombres needs at least as many entries or getView
	 * throws IndexOutOfBoundsException.
	 */
	public int getCount() {
		return servicios.size();
	}

	public Object getItem(int position) {
		return servicios.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns false for every row, so the ListView neither highlights rows nor reports clicks on
	 * them.
	 */
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_servicios, null);

			holder = new ViewHolder();
			holder.imagen = (ImageView) convertView.findViewById(R.id.imagen_servicio);
			holder.nombre = (TextView) convertView.findViewById(R.id.nombre_servicio);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		
		final String servicio = servicios.get(position);
		
		holder.nombre.setText(serviciosNombre.get(position));
		
		String urlImagen = "file:///" + rutaDB + GestorAreas.getInstance(context).getAreaActual().getNombreNormalizado() + "/" + servicio;
		UtilImagen.loadImagen(context, holder.imagen, urlImagen, false, null);

		return convertView;
		
	}
	
	private class ViewHolder{
		ImageView imagen;
		TextView nombre;
	}
}
