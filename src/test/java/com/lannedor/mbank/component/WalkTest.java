package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The walk by touch on a phone of 360 by 740 dp: from the phone number page through the sign-in to the home, each
 * tab and the pages that open from them; a touched control that is 0 px, off the screen or covered by another
 * view fails it (stubs/device/walk.steps).
 */
public class WalkTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/walk.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
