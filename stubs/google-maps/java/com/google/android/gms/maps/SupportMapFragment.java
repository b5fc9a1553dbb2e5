/*
 * Stand-in for the map view of Google Maps (play-services-maps 17.0.0, served, whose map needs Google
 * Play services and its downloaded map module): SupportMapFragment, GoogleMap, CameraUpdate,
 * CameraUpdateFactory and model.Marker, written from this project's calls, take the place of the served
 * classes of those names (the build's classes come first on the class path); the served LatLng,
 * MarkerOptions and OnMapReadyCallback stay. A plain stand-in: no tiles, the map is a blank area and
 * each marker a view that can be tapped (GoogleMap).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(this::ready);
    }

    /** The callback runs on the main thread once the map is ready (after its view exists). */
    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (map != null && map.view.isAttachedToWindow())
            map.view.post(this::ready);
    }

    private void ready() {
        List<OnMapReadyCallback> ready = new ArrayList<>(callbacks);
        callbacks.clear();
        for (OnMapReadyCallback callback : ready)
            callback.onMapReady(map);
    }
}
