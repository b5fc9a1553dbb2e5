package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The history on the device stand-in (a tablet): a customer signs in, makes two card-to-card transfers and finds both
 * on the History tab's month page with their amounts and dates; a row opens that transaction's details, where
 * a tag is added as a chip and a category is chosen, which the month's category chart then shows; a navigation
 * push opens the transaction search, which finds one transfer by its amount and none for an unknown text
 * (stubs/device/history.steps).
 */
public class HistoryTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/history.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
