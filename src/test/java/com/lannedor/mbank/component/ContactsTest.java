package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * Contacts on the device stand-in: on the Contacts tab a customer adds two people, one with a card (a card
 * number one digit short is refused) and one with a deposit, deletes one from his page and edits the
 * other, then picks him on the money transfer page, whose receipt names him
 * (stubs/device/contacts.steps).
 */
public class ContactsTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/contacts.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
