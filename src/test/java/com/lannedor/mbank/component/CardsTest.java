package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J4 on the device stand-in: on People (1005) a customer blocks (hot) her card with its PIN, which the
 * list shows blocked once a loan instalment's payment has synced the cards; she adds a card of the bank
 * (the add form refuses a past expiry first) and changes that card's PIN, a wrong current PIN refused by
 * the bank (stubs/device/accounts.steps, the steps that BalanceTest runs for J5).
 */
public class CardsTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/accounts.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
