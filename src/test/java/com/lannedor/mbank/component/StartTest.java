package com.lannedor.mbank.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.sina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.HomeFragment;
import unnamed.SettingManager;

/** The start, behind the splash's signing-certificate check: where a fresh install and a registered user land. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aFreshInstallAsksForThePhoneNumber() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enterPhoneNumberEditText).getVisibility());
    }

    @Test
    public void aRegisteredUserOpensOnTheHomeWithItsTabs() {
        SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE);
        // the key that the activation stores (VerificationFragment); the dashboard asks for its SSO tokens with it
        SettingManager.getInstance().setSecondaryPassword("key");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentView) instanceof HomeFragment);
        assertNotNull(activity.findViewById(R.id.bottom_bar));
        assertNotNull(activity.findViewById(R.id.tabs_container));
    }
}
