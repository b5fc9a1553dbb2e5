package com.lannedor.map.util;

import com.lannedor.map.model.Point;

import java.util.List;

/**
 * Receives points whose markers are to be added to the map.
 */
public interface IAddMapMarkers {
    void addMapMarkers(List<Point> points);
}
