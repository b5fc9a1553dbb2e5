package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The branch map on the device stand-in: the Services tab's Branch map tile (1029) shows the map service's points
 * near Tehran as markers, a tapped marker's details, and the search by title (stubs/device/map.steps).
 */
public class MapTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/map.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
