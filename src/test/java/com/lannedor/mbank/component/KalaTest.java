package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The kala card on the device stand-in, as far as the app reaches the kala card: the Pay boom tile's scanner
 * hands a kala QR code to the kala card page, a QR code of no kala merchant is refused, a kala
 * merchant's is shown with its amount, and the payment without the one-time password is refused
 * (stubs/device/kala.steps).
 */
public class KalaTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/kala.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
