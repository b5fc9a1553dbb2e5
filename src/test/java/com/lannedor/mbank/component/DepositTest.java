package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J25 on the device stand-in: a Guest whose deposit opening has begun sets her password (a mismatch is
 * refused first) and is offered the deposit opening (AskToOpenDepositActivity); signed in, her deposit opened
 * online shows, and the bank's push opens the card's PIN page (1067): the first PIN generated, a mismatched
 * second PIN refused, then set, and her card's statement takes it (stubs/device/deposit.steps says what stays
 * unreached).
 */
public class DepositTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/deposit.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
