/*
 * Fills grid cells from a cursor of RSS feeds. newView inflates adapter_sectores_item, and
 * bindView writes the feed name and loads the icon whose path comes from the tag-icon table for
 * the row's icon id.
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
import com.norravio.vive.bbdd.GestorRSS;
import com.norravio.vive.bbdd.GestorTagIcons;
import com.norravio.vive.util.UtilImagen;

public class RSSCursorAdapter extends CursorAdapter {

	LayoutInflater inflater;
	
	public RSSCursorAdapter(Context context, Cursor c) {
		// Passing true turns on automatic requery when the cursor's content changes.
		super(context, c, true);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View nouView, Context context, Cursor cursor) {
		ImageView iv_aparador_foto = (ImageView) nouView.findViewById(R.id.grid_image);
		TextView tv_aparador_text = (TextView) nouView.findViewById(R.id.grid_text);
		
		// Columns are looked up by name on each bind, so the cursor must include the NAME and
		// ICON_ID columns.
		tv_aparador_text.setText(cursor.getString(cursor.getColumnIndex(GestorRSS.TRss.NAME)));
		String imagePATH = GestorTagIcons.getInstance(context).getURLImagenWithID(context, cursor.getInt(cursor.getColumnIndex(GestorRSS.TRss.ICON_ID)));
		
		// An empty path skips the load. Any other path is loaded as a local file.
		if(!imagePATH.equals("")){
			UtilImagen.loadImagen(context, iv_aparador_foto,"file:///" + imagePATH, false, null);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		return inflater.inflate(R.layout.adapter_sectores_item, null);
		
	}

}
