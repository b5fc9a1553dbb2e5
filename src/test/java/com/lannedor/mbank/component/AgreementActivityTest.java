package com.lannedor.mbank.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lannedor.mbank.enums.RegisterStatus;
import com.lannedor.mbank.enums.UserStatus;
import com.lannedor.mbank.sina.R;

import bankserver.BankServerCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DeviceIdProvider;
import unnamed.PreferenceStore;
import unnamed.PreferenceStore2;
import unnamed.SettingManager;

/** The start-up's agreement: when the rules are asked for, and what agreeing sends, stores and opens next. */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest extends BankServerCase {

    /** A registered user; the remote config (as Splash stores it) carries rules version 3. */
    @Before
    public void setUp() {
        SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE);
        PreferenceStore2.putString("MBank_Config", "{\"agreementVersion\":3}");
    }

    private static AgreementActivity open(Intent intent) {
        return Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
    }

    private static void agree(AgreementActivity activity) throws InterruptedException {
        ((CheckBox) activity.findViewById(R.id.rules)).setChecked(true);
        activity.findViewById(R.id.confirm).performClick();
        awaitAnswer(activity::isFinishing);
    }

    private static int versionAtTheBank() {
        return server.bank.device(DeviceIdProvider.getDeviceId(RuntimeEnvironment.getApplication())).agreementVersion;
    }

    @Test
    public void rulesAreAskedForWhileTheAcceptedVersionIsBelowTheConfigs() {
        assertTrue(AgreementActivity.isAgreementRequired());
        PreferenceStore.setAgreementAcceptedVersion(3);
        assertFalse(AgreementActivity.isAgreementRequired());
    }

    @Test
    public void aUserWhoAcceptedOlderRulesIsToldTheyChanged() {
        String changed = RuntimeEnvironment.getApplication().getString(R.string.app_rules_changed_msg);
        assertNotEquals(changed, ((TextView) open(null).findViewById(R.id.title)).getText().toString());
        PreferenceStore.setAgreementAcceptedVersion(2);
        assertEquals(changed, ((TextView) open(null).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void confirmWithoutTheBoxTickedSendsNothingAndStays() throws InterruptedException {
        AgreementActivity activity = open(null);
        activity.findViewById(R.id.confirm).performClick();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(0, versionAtTheBank());
        assertEquals(0, PreferenceStore.getAgreementAcceptedVersion());
    }

    @Test
    public void agreeingSendsAndStoresTheConfigsVersionAndJustFinishesWhenAsked() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class).putExtra("JustFinish", true);
        AgreementActivity activity = open(intent);
        agree(activity);
        assertEquals(3, versionAtTheBank());
        assertEquals(3, PreferenceStore.getAgreementAcceptedVersion());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void afterAgreeingAGuestSetsAPasswordAndALockedAppOpensTheHome() throws InterruptedException {
        SettingManager.getInstance().setUserStatus(UserStatus.Guest);
        AgreementActivity guest = open(null);
        agree(guest);
        assertEquals(SetPasswordActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        SettingManager.getInstance().setAppLockEnabled(true);
        AgreementActivity locked = open(null);
        agree(locked);
        assertEquals(MainActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
    }
}
