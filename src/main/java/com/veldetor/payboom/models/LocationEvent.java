package com.veldetor.payboom.models;

import android.location.Location;

/**
 * Posted on the EventBus when the host picks a location.
 */
public class LocationEvent {
    private Location location;

    public LocationEvent() {
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
