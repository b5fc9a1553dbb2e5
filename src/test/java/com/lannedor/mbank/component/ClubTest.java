package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J21 on the device stand-in: the Services tab's Club tile (1048) opens the club's web page
 * (unnamed.ClubFragment), whose address carries the club token and the app's package; then J22's gift card
 * page (1066) as far as the first commit's page goes (stubs/device/web.steps).
 */
public class ClubTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/web.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
