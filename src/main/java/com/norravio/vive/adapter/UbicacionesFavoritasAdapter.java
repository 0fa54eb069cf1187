package com.norravio.vive.adapter;

import android.content.Context;

import com.norravio.vive.models.Ubicacion;

import java.util.ArrayList;

/**
 * Favourites list rows, drawn as NewUbicacionesAdapter does. The list has a header row, so a
 * ListView position is one past the item's index.
 */
public class UbicacionesFavoritasAdapter extends NewUbicacionesAdapter {

	public UbicacionesFavoritasAdapter(Context context, ArrayList<Ubicacion> items) {
		super(context, items);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position - 1);
	}
}
