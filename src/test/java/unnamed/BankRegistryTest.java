package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannedor.mbank.enums.AccountType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The destination's bank, told from a card's first six digits or an IBAN's bank code (assets info/bank.json; own bank id 1). */
@RunWith(RobolectricTestRunner.class)
public class BankRegistryTest {

    @Test
    public void bankNameFollowsTheDestinationType() {
        BankRegistry registry = BankRegistry.getInstance();
        assertEquals("Bank 2", registry.getAccountBankName(AccountType.CARD_SHETAB, "6100020000000004"));
        assertEquals("", registry.getAccountBankName(AccountType.CARD_SHETAB, "6200000000000000"));
        assertEquals("Bank 2", registry.getAccountBankName(AccountType.IBAN, "IR160120000000001234567890"));
        assertEquals("Bank 1", registry.getAccountBankName(AccountType.DEPOSIT, "1-2-3-4"));
        assertEquals("", registry.getAccountBankName(AccountType.UNKNOWN, "1234"));
        assertEquals("", registry.getAccountBankName(AccountType.CARD_SHETAB, ""));
    }

    @Test
    public void bankIdFollowsTheDestinationType() {
        BankRegistry registry = BankRegistry.getInstance();
        assertEquals("2", registry.getAccountBankId(AccountType.IBAN, "IR160120000000001234567890"));
        assertEquals("2", registry.getAccountBankId(AccountType.CARD_SHETAB, "6100020000000004"));
        assertEquals("1", registry.getAccountBankId(AccountType.DEPOSIT, "1-2-3-4"));
        assertEquals("", registry.getAccountBankId(AccountType.UNKNOWN, "1234"));
    }

    @Test
    public void onlyAFullCardOfAnotherBankIsExternal() {
        BankRegistry registry = BankRegistry.getInstance();
        assertTrue(registry.isExternalBank("6100020000000004"));
        assertFalse(registry.isExternalBank("6100010000000000"));
        assertFalse(registry.isExternalBank("610002000000000"));
    }
}
