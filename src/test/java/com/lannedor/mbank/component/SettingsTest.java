package com.lannedor.mbank.component;

import org.junit.BeforeClass;

import device.Device;

/**
 * Settings and profile on the device stand-in: by the deep link .../settings (1012) a customer opens the settings
 * page, shows amounts in Toman, turns password save off (a transfer from her deposit then asks for her mobile
 * bank password) and on again (the next one does not), makes this phone her push device and drops it again,
 * makes the font large, turns the dashboard's balance preview off and switches to the dark theme,
 * which asks for her password again; the dashboard is dark then, without balances. Then the profile (the deep
 * link's page 1027): the login password changes (the bank refuses the request without the current one, then
 * takes it), the old one is refused at the next sign-in and the new one
 * signs her in; she turns the fingerprint lock on, changes the transfer password (refused without her
 * sign-in password first), meets the username sheet's length check, opens about and help, signs in by
 * finger, and logs out (stubs/device/settings.steps).
 */
public class SettingsTest extends Device {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("steps", "stubs/device/settings.steps");
        System.setProperty("activity", RegisterActivity.class.getName());
        Device.startServer();
    }
}
