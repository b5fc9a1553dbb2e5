package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * Money transfer and the cartable on the device stand-in: a customer signs in and, from the Services tab's money transfer tile,
 * transfers card to card, deposit to deposit and ACH to another bank's IBAN, each with the destination's name
 * from the owner look-up before the confirmation and its receipt after, the same deposit transfer made twice
 * with a receipt for each; an IBAN with a wrong check digit and
 * an amount over the balance are refused, the dashboard shows the moved balance, and a transfer from a
 * multi-signature deposit lands in the cartable, whose result page opens the list; the request's details show
 * its creator and signers, and she approves it and executes it there, after which its state shows as
 * successful; then the transfer limits page, an institutional transfer, and an RTGS transfer to an IBAN,
 * which the page offers beside ACH for its amount; a second cartable request is cancelled from its details,
 * and its state shows as cancelled (stubs/device/transfer.steps).
 */
public class TransferCartableTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/transfer.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
