package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * Cheques on the device stand-in: a customer signs in; the Services tab's Cheque management tile lists her cheque
 * book, its sheets and her transferred cheques; a written-out sheet opens the cheque event form, which shows the
 * bank's refusal of a mistyped cheque number (not re-sending it without end), refuses an empty amount and
 * registers the cheque; the calendar shows the event, edits it and removes it; the Pichak tile does nothing
 * (stubs/device/cheques.steps).
 */
public class ChequesTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/cheques.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
