package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The personal accountant on the device stand-in: the dashboard shows the personal accountant's suggestion (SuggestionApi with
 * the subscription token), and its button opens the page posted the subscription and accounting tokens
 * (stubs/device/accountant.steps).
 */
public class PersonalAccountantTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/accountant.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
