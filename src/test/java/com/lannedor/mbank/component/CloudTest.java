package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The cloud backup on the device stand-in: the settings' cloud switch fetches the cloud credentials and starts the
 * replication; a card's and a contact's documents are pushed to the cloud stand-in, changed there and
 * pulled back into the card row and the contact row (stubs/device/cloud.steps).
 */
public class CloudTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/cloud.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
