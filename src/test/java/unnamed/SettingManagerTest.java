package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannedor.mbank.enums.UserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J3: whether the app logs in at the bank before it opens (EnterPasswordActivity, AgreementActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

    /** The build sets force_login_based: only a BankUser logs in. */
    @Test
    public void loginIsRequiredOnlyForABankUser() {
        SettingManager.clearInstance("test");
        SettingManager settings = SettingManager.getInstance();
        settings.setUserStatus(UserStatus.BankUser);
        assertTrue(settings.isLoginRequired());
        settings.setUserStatus(UserStatus.Guest);
        assertFalse(settings.isLoginRequired());
    }
}
