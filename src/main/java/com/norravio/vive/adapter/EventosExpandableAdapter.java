/*
 * Shows events grouped by day in an expandable list: each group is one date key of the map, and
 * its children are that date's event list. The constructor copies the map's keys into header and
 * sorts them oldest first; every group position indexes header, and child lookups go from header
 * through the map. The map is kept by reference but header is built only once, so dates added to
 * the map after construction get no group, while changes inside an existing date's list show after
 * a redraw. Child rows are filled the same way as in EventosAdapter, and group rows show the
 * formatted date.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorTagIcons;
import com.norravio.vive.models.Evento;
import com.norravio.vive.util.UtilDate;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class EventosExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private LayoutInflater inflater;
	private HashMap<Date, ArrayList<Evento>> mapa;
	private ArrayList<Date> header;
	
	public EventosExpandableAdapter(Context context, HashMap<Date, ArrayList<Evento>> mapa) {
		this.context = context;
		this.mapa = mapa;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 
		// header fixes group order: position n is the n-th oldest date present when the adapter
		// was built.
		header = new ArrayList<Date>();
		Iterator<Date> it = mapa.keySet().iterator();
		while(it.hasNext()){
			Date date = it.next();
			header.add(date);
		} 
		
		// Compares the millisecond values directly instead of subtracting them, since casting the
		// long difference to int could overflow and flip the sign. Keys with times 2000 and 1000
		// end up as [1000, 2000]; equal times return 0.
		Collections.sort(header, new Comparator<Date>() {
			@Override
			public int compare(Date lhs, Date rhs) {
				if(lhs.getTime() < rhs.getTime())
					return -1;
				else if(lhs.getTime() > rhs.getTime())
					return 1;
				else
					return 0;
			}
		});
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Group position goes to a date through header, then to that date's list through the map,
		// then to the child position. A date whose map value is null makes this throw
		// NullPointerException.
		return mapa.get(header.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child and group ids are all 0, which is consistent with hasStableIds returning false.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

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
		// Goes through getChild, so the child row always matches the sorted header order.
		Evento evento = (Evento) getChild(groupPosition, childPosition);
		ViewHolder holder = (ViewHolder)vi.getTag();
		
		holder.tvTitulo.setText(evento.getTitulo());
		// The subtitle and title colour are set only for events that have a type; the addition
		// below turns a colour such as 0x3366CC into the opaque 0xFF3366CC.
		if(evento.getTipoEvento() != null){
			holder.tvSubtitulo.setText(evento.getTipoEvento().getNombre());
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
		
		// The day label is hidden in child rows because the group header already shows the day.
		holder.tvDia.setVisibility(View.GONE);
		
		// Minutes are split into hours and minutes: 570 shows as "09:30", so 570 to 660 reads
		// "09:30 - 11:00 h.".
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

	/**
	 * Caches the single date label of a group row, stored as that row's tag the same way
	 * ViewHolder is for children.
	 */
	static class ViewHolderHeader{
		TextView tvTitle;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// The size is read live from the map on each call, so events added to an existing date
		// appear once the list redraws.
		return mapa.get(header.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return header.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return header.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View vi = convertView;
		if(convertView==null){
			vi = inflater.inflate(R.layout.adapter_agenda_header, null);
			ViewHolderHeader holder = new ViewHolderHeader();
			holder.tvTitle = (TextView)vi.findViewById(R.id.tv_dia);
			vi.setTag(holder);
		}
		// The pattern uses the usual Java date-pattern letters: full weekday name followed by
		// day/month/four-digit year.
		Date dia = (Date) getGroup(groupPosition);
		
		
		ViewHolderHeader holder = (ViewHolderHeader)vi.getTag();
		holder.tvTitle.setText(UtilDate.getTextFromDateWithFormat(dia, "EEEE dd/MM/yyyy", context));
		return vi;
	}

	@Override
	public boolean hasStableIds() {
		// false tells the list that ids may not identify the same items across data changes, which
		// matches the constant 0 ids.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected, so click listeners on children receive events.
		return true;
	}

}
