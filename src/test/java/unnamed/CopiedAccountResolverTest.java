package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.MoneyTransferType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a copied text offers the transfer screen as its destination (IBAN, card), and when it offers nothing. */
@RunWith(RobolectricTestRunner.class)
public class CopiedAccountResolverTest {
    private static final String IBAN = "160120000000001234567890";
    private final CopiedAccountResolver resolver = new CopiedAccountResolver();

    @Before
    public void nothingOfferedYet() {
        CopiedAccountResolver.lastCopiedText = null;
    }

    private WatchClipboardResult copy(String text, Bundle args, String destination) {
        ((ClipboardManager) MBankApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("t", text));
        return resolver.observeClipboardAccount(new NavDestination(args, destination)).blockingFirst();
    }

    private static Bundle args(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    @Test
    public void aValidIbanIsOfferedAsIban() {
        WatchClipboardResult r = copy("Sheba: IR16-0120 0000 0000 1234 5678 90", null, "");
        assertEquals(AccountType.IBAN, r.getAccountType());
        assertEquals(IBAN, r.getText());
        assertEquals("IR" + IBAN, r.getPeople().getAccounts());
    }

    @Test
    public void sixteenDigitsAreOfferedAsACard() {
        WatchClipboardResult r = copy("6100-0200-0000-0005", null, "");
        assertEquals(AccountType.CARD_SHETAB, r.getAccountType());
        assertEquals("6100020000000005", r.getText());
    }

    @Test
    public void nothingIsOffered() {
        assertSame("IBAN check digits wrong", resolver.getEmptyResult(), copy("IR170120000000001234567890", null, ""));
        assertSame("loan payment", resolver.getEmptyResult(), copy("6100020000000004", args("Money_Transfer_Type", MoneyTransferType.LOAN.name()), ""));
        assertSame("loan payment", resolver.getEmptyResult(), copy("IR" + IBAN, args("Money_Transfer_Type", MoneyTransferType.LOAN.name()), ""));
        assertSame("payee chosen", resolver.getEmptyResult(), copy("6100020000000004", args("PEOPLE_ID", "7"), ""));
        assertSame("already the destination", resolver.getEmptyResult(), copy("6100020000000004", null, "6100020000000004"));
    }

    @Test
    public void anAcceptedTextIsNotOfferedAgain() {
        assertEquals(AccountType.CARD_SHETAB, copy("6100020000000004", null, "").getAccountType());
        resolver.observeCachedResult().blockingFirst();
        assertSame(resolver.getEmptyResult(), copy("6100020000000004", null, ""));
    }

    @Test
    public void withCardValidationOnlyALuhnValidCardIsOffered() {
        PreferenceStore2.putObject("MBank_Config",
                new Gson().fromJson("{\"chargeStatus\":{\"cardValidationEnabled\":true}}", MBankConfig.class));
        assertSame(resolver.getEmptyResult(), copy("6100020000000005", null, ""));
        assertEquals(AccountType.CARD_SHETAB, copy("6100020000000004", null, "").getAccountType());
    }
}
