package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The app password for a customer without accounts (a Guest) on the device stand-in: after the code by SMS the app asks
 * for its own password and refuses a short one and a mismatch; on the next start it asks for it, refuses
 * a wrong one with its message and opens the home with the right one; the start after that opens it with
 * the fingerprint (stubs/device/guest.steps).
 */
public class AppPasswordTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/guest.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
