/*
 * Shows event types in the same grid cell layout used for sectors. Each type's name is paired with
 * an icon whose file path is looked up from the type's tag icon id. The list of types is held as
 * passed in and read by position. getView inflates a cell only when no recycled one is given and
 * caches its views in a ViewHolder.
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
import com.norravio.vive.bbdd.GestorTagIcons;
import com.norravio.vive.models.TipoEvento;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

/**
 * @ClassName: TiposEventosAdapter
 * @Description Adaptador de tipos de eventos.
 */
public class TiposEventosAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TipoEvento> items;
	private LayoutInflater inflater;

	public TiposEventosAdapter(Context context, ArrayList<TipoEvento> items) {
		super();
		
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// On the reuse path a recycled cell already carries its ViewHolder, so only the binding
		// below runs.
		if(rowView==null) {	
			rowView = this.inflater.inflate(R.layout.adapter_sectores_item, null);			
			ViewHolder holder = new ViewHolder();			
			
			holder.imagen = (ImageView) rowView.findViewById(R.id.grid_image);
			holder.title = (TextView) rowView.findViewById(R.id.grid_text);
			
			rowView.setTag(holder);
		}
		
		TipoEvento t = items.get(position);	
		ViewHolder holder = (ViewHolder) rowView.getTag();
		String rutaIcono = "file:///"+GestorTagIcons.getInstance(context).getURLImagenWithID(context, t.getTagIconId());
		
		holder.title.setText(t.getNombre());
		UtilImagen.loadImagen(context, holder.imagen, rutaIcono, false, null);
		return rowView;
	}
	
	/**
	 * @ClassName: ViewHolder
	 * @Description Clase interna para almacenar los datos de cada view.
	 */
	private class ViewHolder {
		
		ImageView imagen;
		TextView title;
	}
	
}
