package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The calendar and its events on the device stand-in: the calendar tile opens this month, where the customer's loan instalment
 * (fetched by the page from the bank) stands as an event, and the add button opens the event wizard through
 * its target step to the review and commit, after which the dashboard lists the new event on its day (stubs/device/calendar.steps).
 */
public class CalendarTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/calendar.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
