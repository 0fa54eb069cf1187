/*
 * Turns an in-memory list of characteristics into list rows, each showing the characteristic's
 * name and its selected tags joined by commas, both tinted with one colour given at construction.
 * The selection is read from each Tag's own selected flag on every bind, so a redraw after flags
 * change shows the new state. Row views are recycled through a static holder.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.models.Caracteristica;
import com.norravio.vive.models.Tag;

import java.util.ArrayList;

public class CaracteristicasAdapter extends BaseAdapter {

	private ArrayList<Caracteristica> items;
	private LayoutInflater inflater;
	private int color;

	public CaracteristicasAdapter(Context context, int color, ArrayList<Caracteristica> items) {
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.color = color;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int posicion) {
		return items.get(posicion);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; positions, not ids, identify rows.
		return 0;
	}

	@Override
	public View getView(int posicion, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.adapter_buscar_item, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_nombre = (TextView) vi.findViewById(R.id.nombreFiltro);
			holder.tv_filtro_seleccionado = (TextView) vi
					.findViewById(R.id.filtrosselect);
			vi.setTag(holder);
		}
		Caracteristica item = items.get(posicion);
		ViewHolder holder = (ViewHolder) vi.getTag();

		holder.tv_nombre.setText(item.getNombre());
		holder.tv_nombre.setTextColor(this.color);
		holder.tv_filtro_seleccionado.setTextColor(this.color);
		String s = "";
		// Only selected tags are written, and a separator goes before each one except the first:
		// with A selected, B not and C selected the text is "A, C". With none selected the text
		// stays empty, which also clears any text left in a reused row.
		for (Tag t : item.getTags()) {
			if (t.isSeleccionado()) {
				if (s.length() > 0)
					s += ", ";
				s += t.getTag();
			}
		}

		holder.tv_filtro_seleccionado.setText(s);

		return vi;
	}

	private static class ViewHolder {
		TextView tv_nombre;
		TextView tv_filtro_seleccionado;
	}
}
