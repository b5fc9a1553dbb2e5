package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * QR payments (PayBoom) on the device stand-in: the sign-in registers the customer with the PayBoom service, whose key opens
 * the Pay boom tab; the scanner's QR code that isn't a shop's is refused, a shop's QR code is paid by card
 * with the receipt, a second shop's typed code is paid too and the card's balance has moved by both; a
 * shop's QR code for a set amount, scanned on the tab again, opens its payment page at once (the page is
 * resumable after the scanner paused it); and a link to the second shop opens its payment page
 * (stubs/device/payboom.steps).
 */
public class PayBoomTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/payboom.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
