package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J10 on the device stand-in, as far as the first commit's code reaches: a customer signs in; a targeted
 * push's cheque event form refuses a cheque with an empty amount and takes the rest; the Services tab's
 * Pichak tile does nothing and its Cheque management tile opens the club page (stubs/device/cheques.steps).
 */
public class ChequesTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/cheques.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
