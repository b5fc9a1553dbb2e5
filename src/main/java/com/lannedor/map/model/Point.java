package com.lannedor.map.model;

/**
 * A point of the map server: a branch, an ATM or another place of the owner. additionalData is
 * the owner's own JSON about the point.
 */
public class Point {

    private long id;
    private String name;
    private double lat;
    private double lng;
    private String additionalData;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAdditionalData() {
        return additionalData;
    }
}
