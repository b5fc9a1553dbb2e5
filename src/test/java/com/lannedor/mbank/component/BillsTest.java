package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * Bills on the device stand-in: a customer signs in; the Services tab's Bills tile imports the water
 * company's bill SMS from the phone's inbox, and its pay-by-ids page refuses a bill id with a wrong
 * check digit; the Inquiry bill tile lists a car's traffic fines and asks an electricity bill by its
 * type and bill id, paid by card; the imported water bill is paid by card from the bill list, the
 * card's balance moved by the first; last the electricity company's bill SMS of a bill whose payment
 * id is past int range (2500040285, 25,000,000 Rial) is imported and paid by card from the bill list,
 * and its receipt shows (stubs/device/bills.steps).
 */
public class BillsTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/bills.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
