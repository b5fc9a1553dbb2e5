package com.lannedor.mbank.component;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import device.Device;
import ir.metrix.sdk.Metrix;

/**
 * Push notifications on the device stand-in: a DEFAULT push and three CUSTOM ones (a message, a new version, a card purchase)
 * are shown as notifications, a plain push with only a title and a body (no type or notificationId) is ignored
 * and the app runs on, the purchase moves the dashboard's card balance, the home's bell opens the notification
 * page with the message listed, and the message opened there is marked read; a push whose key version has
 * no stored key is ignored; a week later the weekly job fetches the bank's push key, and a push that the
 * bank encrypts with it is shown decrypted (stubs/device/push.steps). Analytics: the events that the code logged
 * on the way (the activation's) are recorded by the Metrix stand-in.
 */
public class PushTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/push.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }

    @Test
    @Override
    public void run() throws Exception {
        super.run();
        assertTrue("metrix: " + Metrix.getInstance().recorded, Metrix.getInstance().recorded.contains("event:activation_succeeded"));
    }
}
