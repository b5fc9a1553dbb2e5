package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The charity on the device stand-in: a customer signs in; a targeted push's page (router 1038) lists the charity
 * projects; an empty typed amount is refused, then she donates to two projects from her deposit, each to
 * its receipt, after which the successful projects list both (stubs/device/charity.steps).
 */
public class CharityTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/charity.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
