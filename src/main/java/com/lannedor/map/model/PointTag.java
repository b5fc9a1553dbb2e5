package com.lannedor.map.model;

/**
 * A tag (kind) of map points.
 */
public class PointTag {

    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
