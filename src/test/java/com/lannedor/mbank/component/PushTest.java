package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J17 on the device stand-in: a DEFAULT push and two CUSTOM ones (a message, a card purchase) are shown as
 * notifications, the purchase moves the dashboard's card balance, the home's bell opens the notification
 * page with the message listed; a push whose key version has no stored key is ignored
 * (stubs/device/push.steps).
 */
public class PushTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/push.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
