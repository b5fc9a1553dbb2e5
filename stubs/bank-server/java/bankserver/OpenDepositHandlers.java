// The bank-server stand-in: a deposit opened online. An opening is the customer's open-deposit token and
// status (Bank.Customer); once the activation has handed its token to the phone the bank goes on with it
// (its payment and documents are done on the bank's web pages): the deposit is opened and its card sent
// (CARD_SENT). The opening's payment can also be made in the app: a PayBoom invoice to the opening's
// merchant (PayBoomHandlers, code 1003) paid by card, the card's owner compared with the opening's
// customer first (set-card-owner); check-payment finds the invoice paid and opens an opening still at
// INIT with the amount paid. Then the card's first PIN is generated (CARD_PIN_SET) and its second PIN
// set (EPAY_PIN_SET), each call signed with the customer's mobile-bank username and password and
// carrying the opening's token.
package bankserver;

import java.util.HashMap;
import java.util.Map;

import static bankserver.BankServer.map;

public class OpenDepositHandlers {
    private final Bank bank;
    private final PayBoomHandlers payBoom;
    /** The first (card) PIN of a card opened online, by PAN, once generated. */
    private final Map<String, String> firstPins = new HashMap<>();

    OpenDepositHandlers(BankServer server) {
        this.bank = server.bank;
        this.payBoom = server.payBoom;
        server.route("v2/user/open-deposit/set-card-owner", this::setCardOwner);
        server.route("v2/user/open-deposit/check-payment", this::checkPayment);
        server.route("v2/user/open-deposit/generate-card-pin", this::generateCardPin);
        server.route("v2/user/open-deposit/set-second-pin", this::setSecondPin);
    }

    /** After the activation has answered: an opening at INIT gets its deposit and card (CARD_SENT). */
    static void goOn(Bank bank, Bank.Customer c) {
        goOn(bank, c, 5_000_000L, c.openDepositToken);
    }

    /** An opening at INIT: its deposit, credited with the amount paid, and its card (CARD_SENT). */
    static void goOn(Bank bank, Bank.Customer c, long amount, String reference) {
        if (!"INIT".equals(c.openDepositStatus)) return;
        String number = "0110000" + c.cif.substring(4) + "001";
        Bank.Account a = bank.addAccount(c, number, "JARI_ACCOUNT", 0L, "61000100" + c.cif + "00", "0607", "739", null);
        bank.credit(a, amount, "Deposit opened online", reference);
        c.openDepositStatus = "CARD_SENT";
    }

    /** The customer whose opening has this token. */
    private Bank.Customer opening(String token) throws BankError {
        if (token != null && !token.isEmpty())
            for (Bank.Customer c : bank.customersByCif.values()) if (token.equals(c.openDepositToken)) return c;
        throw new BankError(BankError.INVALID_REQUEST, "No such deposit opening.");
    }

    /** The card that will pay the opening: is it the opening customer's own? */
    Object setCardOwner(BankServer.Request r) throws BankError {
        Bank.Customer c = opening(r.str("token"));
        Bank.Account card = bank.find(r.required("number"));
        if (card == null || card.pan == null) throw new BankError(BankError.INVALID_REQUEST, "Card not of this bank.");
        return map("owner_comparison_correct", c.accounts.contains(card));
    }

    /** The opening's payment: paid to the opening's merchant, an opening still at INIT goes on with it. */
    Object checkPayment(BankServer.Request r) throws BankError {
        Bank.Customer c = opening(r.str("token"));
        PayBoomHandlers.Invoice invoice = payBoom.paid(String.valueOf(r.str("paymentRef")), "1003");
        if (invoice == null) return map("payment_status", "FAILED");
        goOn(bank, c, invoice.amount, invoice.paymentRef);
        return map("payment_status", "SUCCESS", "psp_payment_ref", "PSP" + invoice.paymentRef);
    }

    /** The card of the caller's opening: the token must be hers and the PAN her opened deposit's card. */
    private Bank.Account openedCard(BankServer.Request r, Bank.Customer c) throws BankError {
        if (c.openDepositToken.isEmpty() || !c.openDepositToken.equals(r.str("token")))
            throw new BankError(BankError.INVALID_REQUEST, "No deposit opening of this customer.");
        Bank.Account a = bank.find(r.required("pan"));
        if (a == null || !c.accounts.contains(a) || !r.str("pan").equals(a.pan))
            throw new BankError(BankError.INVALID_REQUEST, "Card not of this opening.");
        return a;
    }

    /** The first PIN of the card that was sent, with its CVV2. */
    Object generateCardPin(BankServer.Request r) throws BankError {
        Bank.Customer c = bank.checkCredentials(r.authStr("username"), r.authStr("password"));
        Bank.Account a = openedCard(r, c);
        if (!"CARD_SENT".equals(c.openDepositStatus))
            throw new BankError(BankError.INVALID_REQUEST, "The card's PIN was generated before.");
        String pin = String.format("%04d", bank.random.nextInt(10000));
        firstPins.put(a.pan, pin);
        c.openDepositStatus = "CARD_PIN_SET";
        return map("pin", pin, "cvv2", a.cvv2);
    }

    /** The card's second PIN, the one its payments take: the card checked by its CVV2 and expiry. */
    Object setSecondPin(BankServer.Request r) throws BankError {
        Bank.Customer c = bank.checkCredentials(r.authStr("username"), r.authStr("password"));
        Bank.Account a = openedCard(r, c);
        if (!firstPins.containsKey(a.pan))
            throw new BankError(BankError.INVALID_REQUEST, "Generate the card's first PIN first.");
        if (!String.valueOf(r.authStr("cvv2")).equals(a.cvv2) || !String.valueOf(r.authStr("exp_date")).equals(a.expireDate))
            throw new BankError(BankError.AUTH_REJECTED, "Card CVV2 or expiry date refused.");
        String newPin = r.required("newPin");
        if (!newPin.matches("\\d{5,12}")) throw new BankError(BankError.INVALID_REQUEST, "Invalid second PIN.");
        a.pin = newPin;
        c.openDepositStatus = "EPAY_PIN_SET";
        return map("done", "true");
    }
}
