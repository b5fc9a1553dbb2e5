package com.lannedor.mbank.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lannedor.mbank.enums.UserStatus;
import com.lannedor.mbank.sina.R;

import bankserver.BankServerCase;
import device.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.SettingManager;

/** The national-code screen against the bank-server stand-in; its answer decides the stored user status. */
@RunWith(RobolectricTestRunner.class)
public class CheckNationalCodeActivityTest extends BankServerCase {
    private CheckNationalCodeActivity activity;

    @BeforeClass
    public static void answersOnTheMainThread() throws ClassNotFoundException {
        Device.answersOnTheMainThread();
    }

    /** The stored mobile, then the national code typed and sent; waits for the answer. */
    private UserStatus check(String mobile, String nationalCode) throws InterruptedException {
        SettingManager.getInstance().setPinNumber(mobile);
        activity = Robolectric.setupActivity(CheckNationalCodeActivity.class);
        ((EditText) activity.findViewById(R.id.national_code_edit_text)).setText(nationalCode);
        activity.findViewById(R.id.commit_button).performClick();
        awaitAnswer(() -> SettingManager.getInstance().getUserStatus() != UserStatus.Unknown);
        return SettingManager.getInstance().getUserStatus();
    }

    @Test
    public void aCustomerWithAccountsOnHisOwnMobileIsABankUserAndGoesToSplash() throws Exception {
        assertEquals(UserStatus.BankUser, check("09120000001", "0012345679"));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPersonWithoutAnAccountOnHisOwnMobileIsAGuest() throws Exception {
        assertEquals(UserStatus.Guest, check("09120000003", "0011111119"));
    }

    @Test
    public void aCodeNotTenCharactersLongIsNotSent() {
        activity = Robolectric.setupActivity(CheckNationalCodeActivity.class);
        EditText field = activity.findViewById(R.id.national_code_edit_text);
        field.setText("001234567");
        activity.findViewById(R.id.commit_button).performClick();
        assertNotNull(field.getError());
        assertNotEquals("001234567", SettingManager.getInstance().getNationalCode());
    }

    @Test
    public void aCodeNotTenCharactersLongIsNotSentFromTheKeyboardsDoneEither() {
        activity = Robolectric.setupActivity(CheckNationalCodeActivity.class);
        EditText field = activity.findViewById(R.id.national_code_edit_text);
        field.setText("001234567");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotEquals("001234567", SettingManager.getInstance().getNationalCode());
        assertNotNull(field.getError());
    }
}
