package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J5 on the device stand-in: on the Balance tile a customer reads her card's statement (its PIN: four
 * digits are refused by the sheet) and her deposits' balances, where a transfer made before stands;
 * the e-mail statement refuses an empty address and sends to a given one; the second sign-in, from the
 * deep link of the average balance page, shows the bank's page of her deposits' average balances, and the
 * card keeps the CVV2 that the card page asked for, and its expiry, so the tile stays on the balances
 * (stubs/device/accounts.steps, whose J4 part CardsTest names).
 */
public class BalanceTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/accounts.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
