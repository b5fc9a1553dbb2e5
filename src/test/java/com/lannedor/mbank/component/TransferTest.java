package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J6 on the device stand-in: a customer signs in and, from the Services tab's money transfer tile, starts a
 * card-to-card transfer; the owner look-up shows the destination's name before the confirmation, which offers
 * her deposits and cards as sources and asks the mobile bank password; the receipt follows
 * (stubs/device/transfer.steps).
 */
public class TransferTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/transfer.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
