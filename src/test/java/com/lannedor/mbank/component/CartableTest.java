package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J11 on the device stand-in: a transfer from the multi-signature deposit lands in the cartable, whose
 * result page opens the list; the request's details show its creator and signers, and she approves it and
 * executes it there, after which its state shows as successful; a second request is cancelled from its
 * details, and its state shows as cancelled (stubs/device/transfer.steps, which J6 shares).
 */
public class CartableTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/transfer.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
