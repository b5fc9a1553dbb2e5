package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J8 on the device stand-in: a customer signs in and, from the Services tab's Sim charge tile, tops up
 * two numbers of two operators (one paid by card, one from a deposit), is refused a number too short,
 * charges again with a shake, buys a charge PIN that the history then lists, and picks an internet
 * package through the filter up to its payment page (stubs/device/charge.steps).
 */
public class ChargeTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/charge.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
