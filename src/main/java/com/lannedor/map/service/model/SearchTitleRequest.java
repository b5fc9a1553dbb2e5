/*
 * Request holder that pairs a list of owner ids with a required title string. Both can be set
 * through the constructor or later through the setters, and neither value is checked for null
 * here.
 */
package com.lannedor.map.service.model;

import java.util.List;

public class SearchTitleRequest {

    private List<Long> ownerIdList;
    private String requiredTitle;

    public SearchTitleRequest()
    {
    }

    public SearchTitleRequest(List<Long> ownerIdList,String requiredTitle)
    {
        this.ownerIdList = ownerIdList;
        this.requiredTitle = requiredTitle;
    }

    public List<Long> getOwnerIdList() {
        return ownerIdList;
    }

    public void setOwnerIdList(List<Long> ownerIdList) {
        this.ownerIdList = ownerIdList;
    }

    public String getRequiredTitle() {
        return requiredTitle;
    }

    public void setRequiredTitle(String requiredTitle) {
        this.requiredTitle = requiredTitle;
    }
}
