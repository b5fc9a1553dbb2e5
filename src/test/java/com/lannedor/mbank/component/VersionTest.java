package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The version check on the device stand-in: after the sign-in the dashboard checks the version that the bank publishes; a
 * newer optional one shows the update dialog, which No closes; a forced one shows the dialog that the back key
 * doesn't close, and No closes the app; her own version shows nothing (stubs/device/version.steps).
 */
public class VersionTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/version.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
