/*
 * Turns a list of areas into list rows where any number of areas can be marked at once; each row
 * shows the name, a fixed icon and a check indicator when the area is in the selection list. The
 * selection list is the caller's own list object, kept by reference and changed in place by
 * addAreaSeleccionada, so the caller sees every toggle. Row views are recycled through a holder
 * stored as the view's tag.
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
import com.norravio.vive.models.Area;

import java.util.ArrayList;

public class AreasMultipleAdapter extends BaseAdapter {

	
	private static final String TAG = AreasMultipleAdapter.class.getName();
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Area> items;
	private ArrayList<Area> seleccionadas;
	
	public AreasMultipleAdapter(Context context, ArrayList<Area> items, ArrayList<Area> seleccionadas) {
		this.context=context;
		this.items = items;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.seleccionadas = seleccionadas;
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
	
	/**
	 * Despite the name this toggles: an area already in the list is removed, otherwise it is
	 * added, and the list is then redrawn. Calling it twice with the same area leaves the
	 * selection as it was. contains and remove both rely on Area.equals.
	 */
	public void addAreaSeleccionada(Area area){
		
		if(!seleccionadas.contains(area))
			seleccionadas.add(area);
		else
			seleccionadas.remove(area);
			
		notifyDataSetChanged();
		
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if(convertView==null){
			vi = inflater.inflate(R.layout.adapter_zona, null);
			ViewHolder holder = new ViewHolder();
			holder.iv = (ImageView)vi.findViewById(R.id.iv_icon);
			holder.tv = (TextView)vi.findViewById(R.id.tv_nombre);
			holder.iv_seleccionado = (ImageView)vi.findViewById(R.id.iv_seleccionado);
			vi.setTag(holder);
		}
		Area item = items.get(position);
		ViewHolder holder = (ViewHolder)vi.getTag();
		
		holder.tv.setText(item.getNombre());
		holder.iv.setImageResource(R.drawable.icn_zona);
		
		// The marked state is read from the shared selection list on every bind, so a row reflects
		// toggles made since it was last drawn.
		if(seleccionadas.contains(item))
			holder.iv_seleccionado.setVisibility(View.VISIBLE);
		else
			holder.iv_seleccionado.setVisibility(View.INVISIBLE);
			
		return vi;
	}
	
	private class ViewHolder{
		TextView tv;
		ImageView iv, iv_seleccionado;
	}

	

}
