/*
 * Binds offers to rows that show title, price, promotion, location name and a remote image. When
 * the offer's sector is found in the local sector table, its color paints the title background and
 * the price and promotion text. Otherwise fixed app colors are restored. The sector lookup runs on
 * every getView call.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.bbdd.GestorSectores;
import com.norravio.vive.models.Oferta;
import com.norravio.vive.models.Sectores;
import com.norravio.vive.util.UtilImagen;

import java.util.ArrayList;

public class OfertasAdapter extends BaseAdapter {

	private ArrayList<Oferta> ofertas;
	private LayoutInflater inflater;
	private Context context;

	public OfertasAdapter(Context context, ArrayList<Oferta> ofertas) {
		this.ofertas = ofertas;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.adapter_oferta_item, null);

			holder = new ViewHolder();
			holder.tv_titulo = (TextView) convertView.findViewById(R.id.tv_offer_title);
			holder.tv_precio = (TextView) convertView.findViewById(R.id.tv_offer_precio);
			holder.tv_promocion = (TextView) convertView.findViewById(R.id.tv_offer_promocion);
			holder.tv_ubicacion = (TextView) convertView.findViewById(R.id.tv_offer_ubicacion);
			holder.iv_imagen = (ImageView) convertView.findViewById(R.id.iv_offer_imagen);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Oferta mOferta = ofertas.get(position);

		holder.tv_titulo.setText(mOferta.getTitulo());
		holder.tv_precio.setText(mOferta.getPrecio());
		holder.tv_promocion.setText(mOferta.getPromocion());
		
		// -1 means the offer has no sector; a sector the local table lacks is left uncoloured too.
		Sectores sectorOferta = mOferta.getSectorId() != -1
				? GestorSectores.getInstance(context).getSectorWithId(context, mOferta.getSectorId() + "") : null;
		if(sectorOferta != null){
			// Lowers the alpha byte by one, as in the location rows, so 0xFF336699 becomes
			// 0xFE336699.
			int color = sectorOferta.getColor() - (1 << 24);

			GradientDrawable dNormal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
					color, color });
			
			dNormal.setGradientType(GradientDrawable.RECTANGLE);
			// Radius pairs run top-left, top-right, bottom-right, bottom-left, so only the two top
			// corners are rounded, each by 10 pixels.
			dNormal.setCornerRadii(new float[] { 10, 10, 10, 10, 0, 0, 0, 0});
			
			holder.tv_titulo.setBackgroundDrawable(dNormal);
			holder.tv_precio.setTextColor(color);
			holder.tv_promocion.setTextColor(color);
		}else{
			// Every property touched in the colored branch is reset here, since a recycled row may
			// still carry another offer's sector color.
			holder.tv_titulo.setBackgroundResource(R.color.azul_botones);
			holder.tv_precio.setTextColor(context.getResources().getColor(R.color.text_normal_color));
			holder.tv_promocion.setTextColor(context.getResources().getColor(R.color.text_normal_color));
		}
		
		holder.tv_ubicacion.setText(mOferta.getNombreUbicacion());
		
		// getUrl is appended directly to a fixed host prefix, with no separator added between
		// them.
		UtilImagen.loadImagen(context, holder.iv_imagen, "http://www.travel-guide.example" + mOferta.getUrl(), true, null);

		return convertView;
	}
	
	@Override
	public int getCount() {
		return ofertas.size();
	}

	@Override
	public Object getItem(int position) {
		return ofertas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row identity comes only from position.
		return 0;
	}

	static class ViewHolder {
		TextView tv_titulo;
		TextView tv_precio;
		TextView tv_promocion;
		TextView tv_ubicacion;
		
		ImageView iv_imagen;
	}
}
