package com.norravio.vive.util;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;

public class UtilMapa {

    // Margin around the markers, in dp
    private static final int PADDING_DP = 40;

    /**
     * Moves the camera so all the bounds are visible. If the map view has no size yet, the move
     * waits until it is laid out.
     */
    public static void panToMarkers(final GoogleMap map, final View mapView, final LatLngBounds bounds) {
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            moverCamara(map, mapView, bounds);
        } else {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        moverCamara(map, mapView, bounds);
                    }
                }
            });
        }
    }

    private static void moverCamara(GoogleMap map, View mapView, LatLngBounds bounds) {
        int ancho = mapView.getWidth();
        int alto = mapView.getHeight();
        // The padding may not take more than the view itself
        int padding = Math.min(Util.getPixels(mapView.getContext(), PADDING_DP), Math.min(ancho, alto) / 4);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, ancho, alto, padding));
    }
}
