/*
 * Response holder for a list of title strings, built either empty and filled through
 * setSearchTitles or directly through the one-argument constructor.
 */
package com.lannedor.map.service.model;

import java.util.List;

public class SearchTitlesResponse {

    private List<String> searchTitles;

    public SearchTitlesResponse() {
    }

    public SearchTitlesResponse(List<String> searchTitles) {
        this.searchTitles = searchTitles;
    }

    public List<String> getSearchTitles() {
        return searchTitles;
    }

    public void setSearchTitles(List<String> searchTitles) {
        this.searchTitles = searchTitles;
    }
}
