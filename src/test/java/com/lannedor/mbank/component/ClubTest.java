package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The bank club on the device stand-in: the dashboard's club view (ClubView.setData on the dashboard's resume) asks the
 * sign-in stand-in for a club token, then shows her club credit, which the bank-server stand-in gives for that
 * token; the view's click opens the club's web page (1048, unnamed.ClubFragment), whose address carries the
 * token and the app's package; then the gift card page (1066) as far as the first commit's page goes
 * (stubs/device/web.steps).
 */
public class ClubTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/web.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
