package com.lannedor.map.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lannedor.map.model.Point;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The owner's look of its points: info window content, marker icon, and what a click on the info
 * window does.
 */
public interface IMapAdapter {
    View getInfoContent(LayoutInflater layoutInflater, Marker marker, Point point);

    void getMarkerIcon(Context context, Point point, BitmapDescriptor markerColor, int textColor, MarkerOptions markerOptions);

    void onInfoWindowClick(Context context, Point point);
}
