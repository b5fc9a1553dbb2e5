package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannedor.mbank.enums.RegisterStatus;

import bankserver.BankServerCase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Base64;

/** The start-up's key exchange: the symmetric key sent under the server's public key, against the bank-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KeyExchangeManagerTest extends BankServerCase {

    /** A registered user who holds a public key (as Splash stores it) and has exchanged no key yet. */
    @Before
    public void setUp() {
        SettingManager.getInstance().setRegisterStatus(RegisterStatus.COMPLETE);
        SettingManager.getInstance().setSecondaryPassword(text(server.bank.rsa.getPublic()));
    }

    private static String text(PublicKey key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    /** Runs the exchange and waits for its answer; true when the listener heard of a failure. */
    private static boolean exchange() throws InterruptedException {
        boolean[] failed = new boolean[1];
        KeyExchangeManager.exchangeSecurityKey(() -> failed[0] = true);
        awaitAnswer(() -> failed[0] || PreferenceStore.isSksEnabled());
        return failed[0];
    }

    private static String keyAtTheBank() {
        return server.bank.device(DeviceIdProvider.getDeviceId(RuntimeEnvironment.getApplication())).symmetricKey;
    }

    @Test
    public void theBankReadsTheStoredKeyAndTheExchangeIsNotRepeated() throws InterruptedException {
        assertTrue(KeyExchangeManager.INSTANCE.isExchangeAllowed());
        assertFalse(exchange());
        assertTrue(PreferenceStore.isSksEnabled());
        assertEquals(PreferenceStore.getOrCreateSmk(), keyAtTheBank());
        assertFalse(KeyExchangeManager.INSTANCE.isExchangeAllowed());
    }

    @Test
    public void aKeyTheBankCannotReadIsReportedAndLeavesTheExchangeDue() throws Exception {
        SettingManager.getInstance().setSecondaryPassword(text(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic()));
        assertTrue(exchange());
        assertFalse(PreferenceStore.isSksEnabled());
        assertTrue(KeyExchangeManager.INSTANCE.isExchangeAllowed());
    }

    @Test
    public void withoutAPublicKeyOrARegistrationNothingIsSent() throws InterruptedException {
        SettingManager.getInstance().setSecondaryPassword("");
        assertTrue(exchange());
        assertFalse(PreferenceStore2.contains("SMK"));
        SettingManager.getInstance().setRegisterStatus(RegisterStatus.NEED_PHONE);
        assertFalse(KeyExchangeManager.INSTANCE.isExchangeAllowed());
        assertFalse(exchange());
        assertFalse(PreferenceStore2.contains("SMK"));
    }
}
