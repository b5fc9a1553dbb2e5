package com.lannedor.map.model;

import java.util.List;

/**
 * Response body holding the tags whose title matches a query.
 */
public class TagListResponse {

    private List<PointTag> tagList;

    public List<PointTag> getTagList() {
        return tagList;
    }
}
