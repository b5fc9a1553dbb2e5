/*
 * Stand-in for Google Maps' Marker (see com.google.android.gms.maps.SupportMapFragment): a marker that
 * GoogleMap.addMarker put on the map as a view, with the tag that the app gives it.
 */
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final MarkerOptions options;
    private Object tag;
    /** The marker's view on the map. */
    public final View view;

    public Marker(MarkerOptions options, View view) {
        this.options = options;
        this.view = view;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
