/*
 * Supplies the inside of Google Maps marker info windows: a fresh view with the marker's title and
 * snippet, drawn inside the map's default frame.
 */
package com.norravio.vive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norravio.vive.R;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private LayoutInflater inflater;
	
	
	public CustomInfoWindowAdapter(Context context) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the map's default window frame and makes the map call
		// getInfoContents for what goes inside it.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A new view is inflated on every call; nothing is cached between markers.
		View view = inflater.inflate(R.layout.adapter_custom_info_window, null);
		TextView title = (TextView)view.findViewById(R.id.title);
		TextView description = (TextView)view.findViewById(R.id.descripcion);
		
		title.setText(marker.getTitle());
		description.setText(marker.getSnippet());
		return view;
	}

}
