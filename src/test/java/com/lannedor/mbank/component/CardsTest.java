package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J4 on the device stand-in: a customer signs in and the Balance tile lists her card and deposits with
 * their balances; the card asks for the CVV2 that the bank's list does not send (the card page), and
 * keeps it and its expiry through the second sign-in, so the tile stays on the balances
 * (stubs/device/accounts.steps).
 */
public class CardsTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/accounts.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
