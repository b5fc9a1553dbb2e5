package com.lannedor.map.adapter;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Keeps the marker bitmaps loaded for each marker image URL.
 */
public class MarkerRender {

    private final HashMap<String, Bitmap> markers = new HashMap<>();

    public void addMarker(String markerUrl, Bitmap bitmap) {
        markers.put(markerUrl, bitmap);
    }

    public Bitmap getMarker(String markerUrl) {
        return markers.get(markerUrl);
    }
}
