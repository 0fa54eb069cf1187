/*
 * Shows one service icon per cursor row. bindView reads the icon file name from the row and loads
 * it from local storage, under the folder of the area that is currently selected.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorAreas;
import com.norravio.vive.bbdd.GestorTagIcons;
import com.norravio.vive.other.SD;
import com.norravio.vive.util.UtilImagen;

public class ServiciosUbicacionAdapter extends CursorAdapter {

	private Context context;
	private LayoutInflater inflater;

	public ServiciosUbicacionAdapter(Context context, Cursor c) {
		super(context, c, true);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Kept so bindView can ask the area manager for the current area; the storage root is
		// resolved with the context passed to bindView instead.
		this.context = context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView imagen = (ImageView) view.findViewById(R.id.imagenSector);
		String RUTA = SD.getRUTA(context);
		String itemImage = cursor.getString(cursor.getColumnIndex(GestorTagIcons.TTagIcons.NAME));
		
		UtilImagen.loadImagen(context,imagen,"file:///"+ RUTA+GestorAreas.getInstance(this.context).getAreaActual().getNombreNormalizado()+"/"+itemImage,false,null);
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return this.inflater.inflate(R.layout.adapter_ubicacion_servicios_item, null);
	}

}
