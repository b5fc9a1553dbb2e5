package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * SMS offline banking on the device stand-in: with the network off, the Balance tile's card statement, a deposit
 * transfer, loan instalments by card and from a deposit, a top-up and a bill go by SMS to the bank's
 * number, which answers each as a data SMS (the card's balance and statement lines, then the receipts,
 * show; the balance asked again is lower by the transfer and the card's instalment); an answer with a sequence
 * number that the app never sent is dropped; the USSD tile dials its balance code
 * (stubs/device/sms.steps).
 */
public class SmsTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/sms.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
