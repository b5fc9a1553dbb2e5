package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * Loans on the device stand-in: a customer signs in and, from the Services tab's loan tile, sees her two loans;
 * a loan's instalments lead to the payment of the amount due from her deposit, and of the other loan's by
 * card, after an amount over the card's balance is refused by the bank; the remaining amounts fall
 * (stubs/device/loans.steps).
 */
public class LoansTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/loans.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
