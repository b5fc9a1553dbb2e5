// The bank-server stand-in: a deposit opened online. An opening is the customer's open-deposit token and
// status (Bank.Customer); once the activation has handed its token to the phone the bank goes on with it
// (its payment and documents are done on the bank's web pages): the deposit is opened and its card sent
// (CARD_SENT). Then the card's first PIN is generated (CARD_PIN_SET) and its second PIN set (EPAY_PIN_SET),
// each call signed with the customer's mobile-bank username and password and carrying the opening's token.
package bankserver;

import java.util.HashMap;
import java.util.Map;

import static bankserver.BankServer.map;

public class OpenDepositHandlers {
    private final Bank bank;
    /** The first (card) PIN of a card opened online, by PAN, once generated. */
    private final Map<String, String> firstPins = new HashMap<>();

    OpenDepositHandlers(BankServer server) {
        this.bank = server.bank;
        server.route("v2/user/open-deposit/generate-card-pin", this::generateCardPin);
        server.route("v2/user/open-deposit/set-second-pin", this::setSecondPin);
    }

    /** After the activation has answered: an opening at INIT gets its deposit and card (CARD_SENT). */
    static void goOn(Bank bank, Bank.Customer c) {
        if (!"INIT".equals(c.openDepositStatus)) return;
        String number = "0110000" + c.cif.substring(4) + "001";
        Bank.Account a = bank.addAccount(c, number, "JARI_ACCOUNT", 0L, "61000100" + c.cif + "00", "0607", "739", null);
        bank.credit(a, 5_000_000L, "Deposit opened online", c.openDepositToken);
        c.openDepositStatus = "CARD_SENT";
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
