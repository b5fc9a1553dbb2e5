/*
 * Data holder for a response carrying a list of PointNameWrapper items. It can be built empty and
 * filled through the setter, or built directly with the list.
 */
package com.lannedor.map.service.model;

import java.util.List;

public class PointNamesResponse {

    private List<PointNameWrapper> pointNameWrapperList;

    public PointNamesResponse() {
    }

    public PointNamesResponse(List<PointNameWrapper> pointNameWrapperList)
    {
        this.pointNameWrapperList = pointNameWrapperList;
    }


    public List<PointNameWrapper> getPointNameWrapperList() {
        return pointNameWrapperList;
    }

    public void setPointNameWrapperList(List<PointNameWrapper> pointNameWrapperList) {
        this.pointNameWrapperList = pointNameWrapperList;
    }
}
