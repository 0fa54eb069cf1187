/*
 * Turns a list of strings into rows whose label sits on a rounded background filled with the
 * colour given at construction, which swaps to the fondo_redondeado drawable while the row is
 * pressed or focused. The background and its state list are rebuilt on every getView call, so each
 * bind creates new drawables. Only the label view is cached in the holder on a recycled row.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norravio.vive.R;
import com.norravio.vive.util.Util;

import java.util.ArrayList;

public class CombustiblesAdapter extends BaseAdapter {

	private ArrayList<String> combustibles;
	private LayoutInflater inflater;
	private int color;
	private Context context;
	
	public CombustiblesAdapter(Context context, ArrayList<String> combustibles, int color) {
		this.combustibles = combustibles;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.color = color;
		this.context  = context;
	}
	
	@Override
	public int getCount() {
		return combustibles.size();
	}

	@Override
	public Object getItem(int position) {
		return combustibles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		if(convertView==null){
			vi = inflater.inflate(R.layout.adapter_gasolina, null);
			ViewHolder holder = new ViewHolder();
			holder.tv = (TextView)vi.findViewById(R.id.tv_gasolina);
			vi.setTag(holder);
		}
		ViewHolder holder = (ViewHolder)vi.getTag();
		String item = combustibles.get(position);
		
		holder.tv.setText(item);
		
		// Both gradient stops use the same colour, so the gradient paints a solid fill.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color,color});
		gd.setGradientType(GradientDrawable.RECTANGLE);
		// The stroke uses the fill colour as well; its width is 3 run through Util.getPixels with
		// the context.
		gd.setStroke(Util.getPixels(context,3), color );

		float cornerRadius = 10.0f;

		// The eight values are x and y radius pairs for the top-left, top-right, bottom-right and
		// bottom-left corners, so all four corners get a radius of 10 pixels.
		gd.setCornerRadii(new float[]{cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius,cornerRadius});
	
        // A StateListDrawable uses the first entry whose states match the view, so pressed is
        // checked before focused, and the last entry, neither pressed nor focused, is the resting
        // look. One loaded drawable instance serves both the pressed and the focused entries.
        StateListDrawable list = new StateListDrawable();
        Drawable seleccinado = context.getResources().getDrawable(R.drawable.fondo_redondeado);
        list.addState(new int[]{android.R.attr.state_pressed}, seleccinado);
        list.addState(new int[]{android.R.attr.state_focused}, seleccinado);
        list.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused}, gd);
		
		// The background is set on every bind, so a reused row takes the current colour and
		// shapes.
		holder.tv.setBackgroundDrawable(list);
		return vi;
	}
	
	private class ViewHolder{
		TextView tv;
	}
}
