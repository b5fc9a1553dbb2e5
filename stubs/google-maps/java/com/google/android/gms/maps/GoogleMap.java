/*
 * Stand-in for Google Maps' GoogleMap (see SupportMapFragment): a blank map area on which each marker
 * that addMarker adds is a view, placed by its position (Web Mercator at the camera's zoom around the
 * camera's target) and showing its title. Tapping it calls the marker click listener; when there is
 * none, or it returns false, the camera moves to the marker, as the map does (no info window).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final FrameLayout view;
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(Context context) {
        view = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                for (Marker marker : markers) {
                    float[] xy = toScreen(marker.getPosition());
                    int x = Math.round(xy[0]) - marker.view.getMeasuredWidth() / 2;
                    int y = Math.round(xy[1]) - marker.view.getMeasuredHeight();
                    marker.view.layout(x, y, x + marker.view.getMeasuredWidth(), y + marker.view.getMeasuredHeight());
                }
            }
        };
        view.setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xDF));
    }

    /** The point's place in the map view, in pixels: 256 dp tiles, the camera's target in the middle. */
    private float[] toScreen(LatLng position) {
        float tile = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, view.getResources().getDisplayMetrics());
        double world = tile * Math.pow(2, zoom);
        return new float[]{
                (float) ((x(position.longitude) - x(target.longitude)) * world + view.getWidth() / 2.0),
                (float) ((y(position.latitude) - y(target.latitude)) * world + view.getHeight() / 2.0)};
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.requestLayout();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView pin = new TextView(view.getContext());
        pin.setText(options.getTitle());
        pin.setContentDescription(options.getTitle());
        pin.setTextColor(Color.WHITE);
        pin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, view.getResources().getDisplayMetrics()));
        pin.setPadding(2 * pad, pad, 2 * pad, pad);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.rgb(0xD9, 0x3A, 0x2B));
        shape.setCornerRadius(3 * pad);
        pin.setBackground(shape);
        final Marker marker = new Marker(options, pin);
        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom));
            }
        });
        markers.add(marker);
        view.addView(pin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void clear() {
        for (Marker marker : markers)
            view.removeView(marker.view);
        markers.clear();
    }
}
