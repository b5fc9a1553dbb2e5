package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transfer kind that the confirmation page asks a deposit ticket for, and when it asks the ACH agreement. */
@RunWith(RobolectricTestRunner.class)
public class PaymentConfirmationFragment2Test {

    private static CardTransaction transfer(String targetType, long amount, String achChosen) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("target_type", targetType);
        if (achChosen != null) extras.put("ach_selected_when_rtgs_available", achChosen);
        return new CardTransaction((BaseFragment) null, amount, "t", "s", extras, null, "n");
    }

    private static PaymentConfirmationFragment2 page(CardTransaction t) {
        PaymentConfirmationFragment2 page = new PaymentConfirmationFragment2();
        page.setPayment(t);
        return page;
    }

    @Test
    public void ticketTypeFollowsTheDestinationAndTheAchRange() {
        PaymentConfirmationFragment2 page = page(transfer("IBAN", 0, null));
        assertEquals("NORMAL_TRANSFER", page.toTicketServiceType("DEPOSIT", 10));
        assertEquals("DEPOSIT_TO_CARD_TRANSFER", page.toTicketServiceType("CARD_SHETAB", 10));
        assertEquals("PAY_LOAN", page.toTicketServiceType("LOAN_NUMBER", 10));
        assertEquals("DEPOSIT_PAYMENT", page.toTicketServiceType("PHONE_NUMBER", 10));
        assertEquals("NORMAL_ACH_TRANSFER", page.toTicketServiceType("IBAN", 149999999L));
        assertEquals("SATNA", page.toTicketServiceType("IBAN", 150000000L));
        assertEquals("SATNA", page.toTicketServiceType("IBAN", 0));
        assertEquals("", page.toTicketServiceType("UNKNOWN", 10));
        assertEquals("NORMAL_ACH_TRANSFER", page(transfer("IBAN", 0, "true")).toTicketServiceType("IBAN", 300000000L));
    }

    @Test
    public void destinationTypeSentWithTheTicket() {
        PaymentConfirmationFragment2 page = new PaymentConfirmationFragment2();
        assertEquals("CARD", page.toDestinationType("CARD_SHETAB"));
        assertEquals("MOBILE_NUMBER", page.toDestinationType("PHONE_NUMBER"));
        assertEquals("", page.toDestinationType("INS_TRANSFER"));
    }

    /** As the page asks it: of its own payment. */
    private static boolean agreementAsked(CardTransaction t) {
        return page(t).isAchAgreementRequired(t);
    }

    @Test
    public void achAgreementOnlyForIbanTransfersInTheAchRange() {
        assertFalse(agreementAsked(transfer("DEPOSIT", 1000, null)));
        assertTrue(agreementAsked(transfer("IBAN", 150000000L, null)));
        assertFalse(agreementAsked(transfer("IBAN", 150000001L, null)));
        assertTrue(agreementAsked(transfer("IBAN", 300000000L, "true")));
        PreferenceStore2.putObject("MBank_Config", new Gson().fromJson("{\"achMinAmount\":1000,\"achMaxAmount\":5000}", MBankConfig.class));
        assertFalse(agreementAsked(transfer("IBAN", 999, null)));
        assertFalse(agreementAsked(transfer("IBAN", 5001, null)));
        assertTrue(agreementAsked(transfer("IBAN", 5000, null)));
    }
}
