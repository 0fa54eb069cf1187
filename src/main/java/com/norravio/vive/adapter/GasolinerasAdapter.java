/*
 * Turns a list of stations into rows showing name, price and distance, with name and price tinted
 * by the colour given at construction. setGasolineras replaces the whole list and redraws. The
 * distance is shown in kilometres above 1000, in metres otherwise, and is hidden when it is -1.
 * Row views are recycled through a holder stored as the view's tag.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.models.Gasolinera;

import java.util.ArrayList;

public class GasolinerasAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Gasolinera> items;
	private LayoutInflater inflater;
	private int color;

	public GasolinerasAdapter(Context context, ArrayList<Gasolinera> items, int color) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.color = color;
	}

	/**
	 * The list is swapped by reference; the adapter keeps the given list object rather than a copy
	 * it makes.
	 */
	public void setGasolineras(ArrayList<Gasolinera> gasolineras) {
		items = gasolineras;
		notifyDataSetChanged();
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
		// Every row reports id 0, so rows are identified by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.adapter_gasolineras, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_nombre = (TextView) vi.findViewById(R.id.tv_nombre);
			holder.tv_distancia = (TextView) vi.findViewById(R.id.tv_distancia);
			holder.tv_precio = (TextView) vi.findViewById(R.id.tv_precio);
			vi.setTag(holder);
		}
		Gasolinera item = items.get(position);
		ViewHolder holder = (ViewHolder) vi.getTag();

		holder.tv_nombre.setText(item.getNombre());
		holder.tv_nombre.setTextColor(color);
		// This raw value is overwritten below whenever a distance is known, and hidden when it is
		// -1, so it is never shown as is.
		holder.tv_distancia.setText(item.getDistancia() + "");
		holder.tv_precio.setText(item.getPrecio());
		holder.tv_precio.setTextColor(color);

		float distancia = item.getDistancia();

		// -1 marks an unknown distance. INVISIBLE keeps the view's space, so rows stay aligned,
		// and VISIBLE must be set again because a reused row may have been hidden.
		if (distancia != -1) {
			holder.tv_distancia.setVisibility(View.VISIBLE);
			// Only values strictly above 1000 switch to kilometres: 2500 gives 2.5 passed to the
			// distancia_km format, while exactly 1000 stays 1000 in the metres format. The int
			// cast truncates metres, so 850.7 shows as 850.
			if (distancia > 1000) {
				double kilometros = distancia / 1000.0f;
				String text = String.format(context.getString(R.string.distancia_km), kilometros);
				holder.tv_distancia.setText(text);
			} else {
				int metros = (int)distancia;
				String text = String.format(context.getString(R.string.distancia_m), metros);
				holder.tv_distancia.setText(text);
			}
		} else {
			holder.tv_distancia.setVisibility(View.INVISIBLE);
		}
		return vi;
	}

	private class ViewHolder {
		TextView tv_nombre, tv_distancia, tv_precio;
	}

	

}
