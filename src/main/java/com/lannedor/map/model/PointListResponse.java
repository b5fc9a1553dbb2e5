package com.lannedor.map.model;

import java.util.List;

/**
 * Response body holding the points around a location.
 */
public class PointListResponse {

    private List<Point> pointList;

    public List<Point> getPointList() {
        return pointList;
    }
}
