/*
 * Lists countries in the same adapter_zona layout as the language list, with a fixed country icon
 * and a check mark only on the row equal to the selected country. setPaisSeleccionado replaces the
 * single selection field and redraws the rows.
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
import com.norravio.vive.models.Pais;

import java.util.ArrayList;

public class PaisesAdapter extends BaseAdapter {

	private ArrayList<Pais> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Null means no row is marked.
	 */
	private Pais paisSeleccionado;

	public PaisesAdapter(Context context, ArrayList<Pais> items, Pais paisSeleccionado) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.paisSeleccionado = paisSeleccionado;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Every row reports id 0, so row identity comes only from position.
	 */
	public long getItemId(int position) {
		return 0;
	}
	
	public void setPaisSeleccionado(Pais paisSeleccionado){
		this.paisSeleccionado = paisSeleccionado;
		// The redraw makes getView run again, moving the mark to the new country.
		this.notifyDataSetChanged();
	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.adapter_zona, null);

			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_nombre);
			holder.iv_seleccionado = (ImageView) convertView.findViewById(R.id.iv_seleccionado);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		final Pais pais = items.get(position);

		holder.tv.setText(pais.getNombre());
		holder.iv.setImageResource(R.drawable.icn_pais);
		
		// Both branches set visibility because recycled rows may still show an earlier mark.
		// INVISIBLE keeps the mark's space so names stay aligned.
		if(paisSeleccionado != null && pais.equals(paisSeleccionado)){
			holder.iv_seleccionado.setVisibility(View.VISIBLE);
		}else{
			holder.iv_seleccionado.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView iv;
		TextView tv;
		ImageView iv_seleccionado;
	}

}
