/*
 * Lists filter tags as rows. Their text takes one color given at construction, and their rounded
 * background shows whether each tag is selected. getView reuses a row's ViewHolder when the list
 * passes back a recycled view. It then rebinds name, colors and background every time, so no state
 * from an earlier tag remains.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.models.Tag;

import java.util.ArrayList;

/**
 * @ClassName: TagAdapter
 * @Description Adaptador de filtros.
 */
public class TagAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Tag> items;
	private LayoutInflater inflater;
	private int color;
	
	public TagAdapter(Context context, int color, ArrayList<Tag> items) {
		super();
		
		this.context = context;
		this.items = items;
		this.color = color;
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
		// Every row reports id 0, so callers have to work from the position or getItem.
		return 0;
	}
	
	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// A new row is inflated only when the list has none to recycle; its two text views are
		// cached in a ViewHolder attached as the view's tag.
		if(rowView==null) {
		
			rowView = this.inflater.inflate(R.layout.adapter_buscar_item, null);
			
			ViewHolder holder = new ViewHolder();			
			holder.tv_nombre = (TextView) rowView.findViewById(R.id.nombreFiltro);
			holder.tv_filtro_seleccionado = (TextView) rowView.findViewById(R.id.filtrosselect);
			 
			
			rowView.setTag(holder);
		}
		
		Tag t = items.get(position);
		
		ViewHolder holder = (ViewHolder) rowView.getTag();		
		holder.tv_nombre.setText(t.getTag());
		holder.tv_nombre.setTextColor(this.color);
		
		holder.tv_filtro_seleccionado.setTextColor(color);
		
		// Rectangulo con color de seleccion/deseleccion
		GradientDrawable rec = (GradientDrawable) context.getResources().getDrawable(R.drawable.fondo_redondeado);
		if(t.isSeleccionado()) {
			// Adding 0x40000000 changes the alpha byte with int wraparound: an opaque 0xFF336699
			// becomes 0x3F336699, a translucent tint of the same hue.
			rec.setColor(this.color+0X40000000);
			rowView.setBackgroundDrawable(rec);
		} else {
			rec.setColor(context.getResources().getColor(R.color.fondeo_redondeado_off));
			rowView.setBackgroundDrawable(rec);
		}
		
		// Como no se usa para nada se pone a blanco
		holder.tv_filtro_seleccionado.setText("");
		return rowView;
	}
	
	private class ViewHolder {
		TextView tv_nombre;
		TextView tv_filtro_seleccionado;
	}
	
}
