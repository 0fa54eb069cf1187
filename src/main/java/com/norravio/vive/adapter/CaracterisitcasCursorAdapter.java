/*
 * Binds rows of a database cursor of characteristics to list rows showing each characteristic's
 * name and, under it, the comma-separated tags chosen for it, both in the sector colour. The
 * chosen tags come from a map keyed by the row's _ID column; the map is held by reference and read
 * on each bind, so the caller can change it and have the list redraw. newView only inflates the
 * row; bindView looks up and fills its views every time, with no holder.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorCaracteristicas;
import com.norravio.vive.models.Tag;

import java.util.ArrayList;
import java.util.HashMap;

public class CaracterisitcasCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private int colorSector;
	private HashMap<Integer, ArrayList<Tag>> itemsSelectedText;

	public CaracterisitcasCursorAdapter(Context context, Cursor cursor,
			int colorSector,
			HashMap<Integer, ArrayList<Tag>> itemsSelectedText) {
		// The third argument, true, asks the adapter to requery the cursor when its content
		// changes.
		super(context, cursor, true);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.colorSector = colorSector;
		this.itemsSelectedText = itemsSelectedText;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView tv_nombre = (TextView) view.findViewById(R.id.nombreFiltro);
		String nombreFiltro = cursor.getString(cursor
				.getColumnIndex(GestorCaracteristicas.TCaracteristicas.NOMBRE));
		tv_nombre.setText(nombreFiltro);
		tv_nombre.setTextColor(this.colorSector);
		TextView tv_seleccinados = (TextView) view
				.findViewById(R.id.filtrosselect);
		tv_seleccinados.setTextColor(colorSector);
		int idCategoria = cursor.getInt(cursor.getColumnIndex(GestorCaracteristicas.TCaracteristicas._ID));
		// A characteristic with no entry in the map, or an empty tag list, falls to the else
		// branch and shows no text.
		ArrayList<Tag> tags = itemsSelectedText.get(idCategoria);
		String text = "";
		if (tags != null && tags.size() > 0) {
			// All tags but the last get a trailing ", " and the last is appended bare, so there is
			// no dangling separator: tags A, B, C give "A, B, C", and a single tag A gives just
			// "A".
			for (int i = 0; i < tags.size() - 1; i++) {
				text = text + tags.get(i).getTag() + ", ";
			}
			text = text + tags.get(tags.size() - 1).getTag();
			tv_seleccinados.setText(text);
		} else {
			// The text must be cleared explicitly, because a reused row may still show tags from
			// another characteristic.
			tv_seleccinados.setText("");
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.adapter_buscar_item, null);
	}

}
