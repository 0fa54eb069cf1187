/*
 * Turns a list of events into agenda rows with title, subtitle, image and a start–end time range.
 * When an event has a type, the title takes the type's colour and the subtitle its name. The image
 * comes from the event's own URL, or otherwise from the type's icon file that GestorTagIcons
 * locates. The day label in the layout is always hidden here, and row views are recycled through a
 * holder stored as the view's tag.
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
import com.norravio.vive.bbdd.GestorTagIcons;
import com.norravio.vive.models.Evento;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

public class EventosAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Evento> eventos;
	
	public EventosAdapter(Context context, ArrayList<Evento> eventos) {
		this.context = context;
		this.eventos = eventos;
		
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}
	
	@Override
	public int getCount() {
		return eventos.size();
	}

	@Override
	public Object getItem(int position) {
		return eventos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; callers identify rows by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		if(convertView==null){
			vi = inflater.inflate(R.layout.adapter_agenda_item, null);
			ViewHolder holder = new ViewHolder();
			holder.tvTitulo = (TextView)vi.findViewById(R.id.tv_titulo_evento);
			holder.tvSubtitulo = (TextView)vi.findViewById(R.id.tv_subtitulo_evento);
			holder.tvHora = (TextView)vi.findViewById(R.id.tv_hora_evento);
			holder.tvDia = (TextView)vi.findViewById(R.id.tv_dia_evento);
			holder.imagen = (ImageView)vi.findViewById(R.id.imagen);
			vi.setTag(holder);
		}
		Evento evento = eventos.get(position);
		ViewHolder holder = (ViewHolder)vi.getTag();
		
		holder.tvTitulo.setText(evento.getTitulo());
		// The subtitle and title colour are set only when the event has a type.
		if(evento.getTipoEvento() != null){
			holder.tvSubtitulo.setText(evento.getTipoEvento().getNombre());
			// For a colour stored as 0x3366CC, the addition below gives the opaque value
			// 0xFF3366CC.
			int color = evento.getTipoEvento().getColor();
			// adds a full alpha channel to the stored RGB colour
			holder.tvTitulo.setTextColor(color+0xFF000000);
		}
		if(evento.getUrl() != null && evento.getUrl().length()>0){
			UtilImagen.loadImagen(context, holder.imagen, evento.getUrl(), true, null);
		}else if(evento.getTipoEvento() != null){
			String url = "file:///"+GestorTagIcons.getInstance(context).getURLImagenWithID(context, evento.getTipoEvento().getTagIconId());
			UtilImagen.loadImagen(context, holder.imagen, url, true, null);
		}
		
		holder.tvDia.setVisibility(View.GONE);
		
		// Times are counted in minutes and split into hour and leftover minute: 570 gives 570/60 =
		// 9 and 570 % 60 = 30, i.e. "09:30", so 570 and 660 show as "09:30 - 11:00 h.".
		int horaInicial = evento.getHoraInicial();
		int horaFinal = evento.getHoraFinal();
		
		String horaInicialTexto = String.format("%02d:%02d", horaInicial/60, horaInicial%60);
		String horaFinalTexto = String.format("%02d:%02d", horaFinal/60, horaFinal%60);
		
		holder.tvHora.setText(horaInicialTexto+" - "+horaFinalTexto+" h.");	
		return vi;
	}
	
	static class ViewHolder{
		ImageView imagen;
		TextView tvTitulo, tvSubtitulo, tvHora, tvDia;
	}

}
