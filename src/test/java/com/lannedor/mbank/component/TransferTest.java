package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * J6 on the device stand-in: a customer signs in and, from the Services tab's money transfer tile, transfers
 * card to card, deposit to deposit and ACH to another bank's IBAN, each with the destination's name from the
 * owner look-up before the confirmation and its receipt after; an IBAN with a wrong check digit and an amount
 * over the balance are refused, the dashboard shows the moved balance, and a transfer from a multi-signature
 * deposit goes to the cartable; then the transfer limits page, an institutional transfer, and an RTGS
 * transfer to an IBAN, which the page offers beside ACH for its amount (stubs/device/transfer.steps).
 */
public class TransferTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/transfer.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
