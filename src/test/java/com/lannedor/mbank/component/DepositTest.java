package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J25 on the device stand-in: a Guest whose deposit opening has begun sets her password (a mismatch is
 * refused first) and is offered the deposit opening (AskToOpenDepositActivity); the rest of the flow is
 * reached only from the dashboard's second copy (stubs/device/deposit.steps says where it ends).
 */
public class DepositTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/deposit.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
