package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * Top-up and charge on the device stand-in: a customer signs in and, from the Services tab's Sim charge tile, tops up
 * two numbers of two operators (one paid by card, one from a deposit), is refused a number too short,
 * charges again with a shake, buys a charge PIN that its receipt and the history then show (the History tab,
 * left at once on a first visit before any purchase, lists it, its Empty view gone), and buys
 * an internet package picked through the filter, a wrong password refused first (stubs/device/charge.steps).
 */
public class ChargeTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/charge.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
