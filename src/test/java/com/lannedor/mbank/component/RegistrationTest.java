package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * Registration on the device stand-in: behind the splash's check, a fresh install types its number, the bank-server
 * stand-in sends the code by SMS; a wrong code typed before it gets the server's error, then the app reads
 * the SMS, activates the number and opens the agreement; a national code that isn't the number's gets the
 * page's offer to log out and change the number, which asks in its bottom sheet (stubs/device/register.steps).
 */
public class RegistrationTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/register.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
