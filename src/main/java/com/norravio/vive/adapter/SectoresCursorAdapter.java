/*
 * Fills a grid cell for each sector row of a database cursor. The sector name goes into the text
 * view, and an icon is loaded into the image view; its file path is looked up from the row's
 * button id. The cursor adapter calls newView to inflate a cell only when none can be recycled,
 * then calls bindView for every row shown.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.bbdd.GestorTagIcons;
import com.norravio.vive.util.UtilImagen;

public class SectoresCursorAdapter extends CursorAdapter {

	private LayoutInflater inflater;

	public SectoresCursorAdapter(Context context, Cursor c) {
		// Passing true asks the adapter to requery on its own when the cursor's content changes.
		super(context, c, true);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView imagen = (ImageView) view.findViewById(R.id.grid_image);
		TextView nombre= (TextView) view.findViewById(R.id.grid_text);
		
		String nombreSector = cursor.getString(cursor.getColumnIndex(GestorSectores.TSectores.NOMBRE_SECTOR));
		int tagIconIdSectores = cursor.getInt(cursor.getColumnIndex(GestorSectores.TSectores.MOVIL_BUTTON_ID));
		
		// obtenemos la ruta del icono
		String rutaIcono = "file:///"+GestorTagIcons.getInstance(context).getURLImagenWithID(context, tagIconIdSectores);
		// ponemos el nombre del sector
		nombre.setText(nombreSector);
		
		UtilImagen.loadImagen(context, imagen, rutaIcono, false, null);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return this.inflater.inflate(R.layout.adapter_sectores_item, null);
	}

}
