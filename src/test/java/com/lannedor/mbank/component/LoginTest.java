package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The sign-in on the device stand-in: a customer registers, agrees and signs in to the bank with a username and
 * password; a wrong password gets the server's message and stays, the right one opens the home with the
 * deposits that the session fetched, and each tab shows BaseFragmentNavigator's page (history, contacts, the
 * Services tab with its tiles; People, whose deposit asks in a bottom sheet); after she leaves, the fingerprint signs her in again, and the pay boom page,
 * not yet registered, opens her accounts (stubs/device/login.steps).
 */
public class LoginTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/login.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
