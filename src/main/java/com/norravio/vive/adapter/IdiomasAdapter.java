/*
 * Lists languages as rows of the shared adapter_zona layout, each with a fixed language icon and a
 * check mark shown only on the row equal to the current selection. The selection lives in one
 * field, and setIdiomaSeleccionado swaps it and redraws the visible rows.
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
import com.norravio.vive.models.Idioma;

import java.util.ArrayList;

public class IdiomasAdapter extends BaseAdapter {

	private ArrayList<Idioma> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * May be null, in which case no row shows the mark.
	 */
	private Idioma idiomaSeleccionada;

	public IdiomasAdapter(Context context, ArrayList<Idioma> items, Idioma idiomaSeleccionada) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.idiomaSeleccionada = idiomaSeleccionada;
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

	public void setIdiomaSeleccionado(Idioma idiomaSeleccionada){
		this.idiomaSeleccionada = idiomaSeleccionada;
		// notifyDataSetChanged makes the list call getView again, so the mark moves to the newly
		// selected row.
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

		final Idioma idioma = items.get(position);

		holder.tv.setText(idioma.getNombre());
		holder.iv.setImageResource(R.drawable.icn_idioma);
		
		// Matching uses Idioma.equals. Both branches set visibility because a recycled row may
		// still show an earlier mark, and INVISIBLE rather than GONE keeps the mark's space so
		// names line up on every row.
		if(idiomaSeleccionada != null && idioma.equals(idiomaSeleccionada)){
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
