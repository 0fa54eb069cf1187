/*
 * Turns a list of Area objects into list rows, each showing the area's name, a fixed icon and a
 * check indicator that appears only on the row equal to the one selected area. A row view is
 * inflated once, its child views are cached in a holder stored as the view's tag, and it is
 * refilled on each later getView call. setAreaSeleccionada replaces the selected area and asks the
 * list to redraw, so the indicator moves to the new row.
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

public class AreasAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Area> items;
	private Area areaSeleccionada;
	
	public AreasAdapter(Context context, ArrayList<Area> items, Area areaSeleccionada) {
		this.context=context;
		this.items = items;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.areaSeleccionada = areaSeleccionada;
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
		// Every row reports id 0, so ids cannot tell rows apart and callers have to work by
		// position.
		return 0;
	}
	
	public void setAreaSeleccionada(Area area){
		areaSeleccionada = area;
		notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// Only a freshly inflated row gets a holder; a recycled convertView already carries one in
		// its tag, which the cast below relies on.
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
		
		// A null selected area marks no row. Matching uses Area.equals, so what counts as the
		// selected row depends on how Area defines equality. INVISIBLE rather than GONE keeps the
		// indicator's space, so row layouts line up whether or not they are marked.
		if(areaSeleccionada != null && item.equals(areaSeleccionada))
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
