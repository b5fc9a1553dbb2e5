package com.lannedor.mbank.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PreferenceStore2;
import unnamed.SettingManager;

/** The app password check and change (EnterPasswordActivity, ProfileSettingsListener). */
@RunWith(RobolectricTestRunner.class)
public class PasswordUtilTest {

    @Before
    public void freshSettings() {
        SettingManager.clearInstance("test");
    }

    /** An earlier version's MD5 hash (A_P_K) decides; the right password moves it to A_P_K_ENCR. */
    @Test
    public void legacyHashRefusesAWrongPasswordAndMigratesOnTheRightOne() {
        PreferenceStore2.putString("A_P_K", PasswordUtil.getMd5("123456"));
        PasswordUtil util = PasswordUtil.getInstance();
        assertFalse(util.verifyPassword("654321", true));
        assertTrue(SettingManager.getInstance().hasApiKey());
        assertTrue(util.verifyPassword("123456", true));
        assertFalse(SettingManager.getInstance().hasApiKey());
        assertTrue(util.verifyPassword("123456", true));
    }

    /** A new password replaces a legacy hash and turns auto login on. */
    @Test
    public void savingDropsTheLegacyHashAndTurnsAutoLoginOn() {
        PreferenceStore2.putString("A_P_K", PasswordUtil.getMd5("123456"));
        PasswordUtil.getInstance().savePassword("abcdefg");
        assertFalse(SettingManager.getInstance().hasApiKey());
        assertTrue(SettingManager.getInstance().isAutoLoginEnabled());
        assertTrue(PasswordUtil.getInstance().verifyPassword("abcdefg", true));
        assertFalse(PasswordUtil.getInstance().verifyPassword("123456", true));
    }
}
