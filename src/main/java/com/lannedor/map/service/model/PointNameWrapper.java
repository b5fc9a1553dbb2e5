package com.lannedor.map.service.model;

/**
 * The id and name of one point.
 */
public class PointNameWrapper {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
