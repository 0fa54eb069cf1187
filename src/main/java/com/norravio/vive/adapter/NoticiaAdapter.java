/*
 * Shows news items as rows with a title and a "date: description" line, giving odd positions a
 * tinted background. Each row is read from the list given to the constructor.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.models.Noticia;

import java.util.ArrayList;

public class NoticiaAdapter extends ArrayAdapter<Noticia> {
	
	private Context context;
	int color;
	LayoutInflater inflater;
	ArrayList<Noticia> noticias;
	public NoticiaAdapter(Context context, int resource, ArrayList<Noticia> objects, int color) {
		super(context, resource, objects);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.noticias = objects;
		this.color = color;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;

		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.adapter_noticias_item, null);

			holder = new ViewHolder();
			holder.tvTitulo = (TextView) convertView.findViewById(R.id.titulo);
			holder.tvTexto = (TextView) convertView.findViewById(R.id.texto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		final Noticia mNoticia = noticias.get(position);
		// A null entry skips all binding for that row.
		if (mNoticia != null) {
			holder.tvTitulo.setText(mNoticia.getTitulo());
			holder.tvTexto.setText(mNoticia.getFecha() +": " + mNoticia.getDescripcion());
			
			// Both branches set a color because rows are recycled: positions 1, 3 and 5 get
			// noticia_background, and 0, 2 and 4 become transparent whatever the view showed
			// before.
			if (position % 2 != 0) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.noticia_background));
			}else{
				convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}
			
		}
		
		return convertView;
		
	}
	
	/**
	 * Declared static, so a holder keeps no reference to the adapter instance.
	 */
	static class ViewHolder {
		TextView tvTitulo;
		TextView tvTexto;
	}

}
