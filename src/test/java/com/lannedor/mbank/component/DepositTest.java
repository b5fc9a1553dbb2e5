package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The online deposit opening on the device stand-in: a Guest whose deposit opening has begun sets her password (a mismatch is
 * refused first) and is offered the deposit opening (AskToOpenDepositActivity); on the dashboard the
 * open-deposit banner follows the bank's status of her opening: in progress (with the continue dialog), then,
 * once the bank's back office has opened it, MOBILE_DONE, on which the banner starts SetupMobileBank: her
 * mobile-bank password set at the bank, her new deposit listed and its dialog opening the card's PIN page
 * (1067): the first PIN generated, a mismatched second PIN refused, then set; the banner is gone, her card
 * shows, and its statement takes the PIN (stubs/device/deposit.steps says what stays unreached).
 */
public class DepositTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/deposit.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
