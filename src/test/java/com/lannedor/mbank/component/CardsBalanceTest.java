package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * Cards and balances on the device stand-in: on the Balance tile a customer reads her card's statement (its PIN: four
 * digits are refused by the sheet) and her deposits' balances, where a transfer made before stands;
 * the e-mail statement refuses an empty address and sends to a given one; the second sign-in, from the
 * deep link of the average balance page, shows the bank's page of her deposits' average balances, and the
 * card keeps the CVV2 that the card page asked for, and its expiry, so the tile stays on the balances.
 * On People (1005) she blocks (hot) her card with its PIN, which the list shows blocked once a loan
 * instalment's payment has synced the cards; she adds a card of the bank (the add form refuses a past expiry
 * first) and changes that card's PIN, a wrong current PIN refused by the bank (stubs/device/accounts.steps).
 */
public class CardsBalanceTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/accounts.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
