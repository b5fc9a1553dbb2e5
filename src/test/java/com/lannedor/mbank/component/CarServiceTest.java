package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * The car services on the device stand-in: the Services tab's Car services tile (1049) opens the car services page
 * (unnamed.CarServiceFragment) with the Sabzpardaz token that the dashboard got from the sign-in server
 * (stubs/device/car.steps).
 */
public class CarServiceTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/car.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
