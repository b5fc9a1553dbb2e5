package com.lannedor.map.model;

/**
 * Response body holding one point.
 */
public class PointResponse {

    private Point point;

    public Point getPoint() {
        return point;
    }
}
