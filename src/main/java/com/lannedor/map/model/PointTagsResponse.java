package com.lannedor.map.model;

import java.util.List;

/**
 * Response body holding the tags that the owners' points carry.
 */
public class PointTagsResponse {

    private List<PointTag> pointTags;

    public List<PointTag> getPointTags() {
        return pointTags;
    }
}
