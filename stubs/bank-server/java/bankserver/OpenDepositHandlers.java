// The bank-server stand-in: a deposit opened online. An opening is the customer's open-deposit token and
// status (Bank.Customer). Begun on the bank's pages (INIT), it is in progress (IN_PROGRESS) once the
// activation has handed its token to her phone: its payment and documents are awaited. The bank's back
// office then opens it (the device's back-office step: her payment and documents taken on the bank's pages
// or at a branch): the deposit is opened with its card, and her mobile-bank username is ready (MOBILE_DONE).
// The opening's payment can also be made in the app: a PayBoom invoice to the opening's merchant
// (PayBoomHandlers, code 1003) paid by card, the card's owner compared with the opening's customer first
// (set-card-owner); check-payment finds the invoice paid and opens an opening not yet opened with the
// amount paid. The app asks the opening's status by its token (NO_DATA for a token of no opening), and
// sets up her mobile bank: its password set (the app's own password, AES under the API key), her username
// answered. Then the card's first PIN is generated (CARD_PIN_SET) and its second PIN set (EPAY_PIN_SET),
// each call signed with the customer's mobile-bank username and password and carrying the opening's token.
package bankserver;

import java.util.HashMap;
import java.util.Map;

import static bankserver.BankServer.map;

public class OpenDepositHandlers {
    private final BankServer server;
    private final Bank bank;
    private final PayBoomHandlers payBoom;
    /** The first (card) PIN of a card opened online, by PAN, once generated. */
    private final Map<String, String> firstPins = new HashMap<>();

    OpenDepositHandlers(BankServer server) {
        this.server = server;
        this.bank = server.bank;
        this.payBoom = server.payBoom;
        server.route("v2/user/open-deposit/status", this::status);
        server.route("v2/user/open-deposit/setup-mobile-bank", this::setupMobileBank);
        server.route("v2/user/open-deposit/set-card-owner", this::setCardOwner);
        server.route("v2/user/open-deposit/check-payment", this::checkPayment);
        server.route("v2/user/open-deposit/generate-card-pin", this::generateCardPin);
        server.route("v2/user/open-deposit/set-second-pin", this::setSecondPin);
    }

    /** The activation has handed the opening's token to her phone: an opening begun is in progress. */
    static void handedOut(Bank.Customer c) {
        if ("INIT".equals(c.openDepositStatus)) c.openDepositStatus = "IN_PROGRESS";
    }

    /**
     * The bank's back office completes the opening of the customer with this mobile (her payment and
     * documents taken on the bank's pages or at a branch); says what it did.
     */
    public static String backOffice(Bank bank, String mobile) {
        synchronized (bank) {
            Bank.Customer c = bank.customerByMobile(mobile);
            if (c == null || !goOn(bank, c, 5_000_000L, c.openDepositToken))
                throw new IllegalStateException("no deposit opening under way for " + mobile);
            Bank.Account a = c.accounts.get(c.accounts.size() - 1);
            return "deposit " + a.depositNumber + " opened for " + c.name + " with card " + a.pan + ", mobile-bank username "
                    + c.username + ": " + c.openDepositStatus;
        }
    }

    /**
     * An opening not yet opened: its deposit, credited with the amount paid, and its card; her mobile-bank
     * username is ready, its password still to be set (MOBILE_DONE). False when there was none to open.
     */
    static boolean goOn(Bank bank, Bank.Customer c, long amount, String reference) {
        if (!"INIT".equals(c.openDepositStatus) && !"IN_PROGRESS".equals(c.openDepositStatus)) return false;
        String number = "0110000" + c.cif.substring(4) + "001";
        Bank.Account a = bank.addAccount(c, number, "JARI_ACCOUNT", 0L, "61000100" + c.cif + "00", "0607", "739", null);
        bank.credit(a, amount, "Deposit opened online", reference);
        c.openDepositStatus = "MOBILE_DONE";
        return true;
    }

    /** The customer whose opening has this token, null when none has. */
    private Bank.Customer find(String token) {
        if (token != null && !token.isEmpty())
            for (Bank.Customer c : bank.customersByCif.values()) if (token.equals(c.openDepositToken)) return c;
        return null;
    }

    /** The customer whose opening has this token. */
    private Bank.Customer opening(String token) throws BankError {
        Bank.Customer c = find(token);
        if (c == null) throw new BankError(BankError.INVALID_REQUEST, "No such deposit opening.");
        return c;
    }

    /** The opening's status and the message that the app's banner shows; NO_DATA for a token of no opening. */
    Object status(BankServer.Request r) throws BankError {
        Bank.Customer c = find(r.required("token"));
        if (c == null) return map("status", "NO_DATA");
        String deposit = c.accounts.isEmpty() ? "" : c.accounts.get(c.accounts.size() - 1).depositNumber;
        switch (c.openDepositStatus) {
            case "INIT":
                return map("status", "INIT", "message", "Your deposit opening has begun.");
            case "IN_PROGRESS":
                return map("status", "IN_PROGRESS", "message", "Your deposit opening is in progress: its payment and documents are awaited.");
            case "MOBILE_DONE":
                return map("status", "MOBILE_DONE", "message", "Your deposit " + deposit + " is opened. "
                        + (c.password == null ? "Set up your mobile bank." : "Get your card's passwords."));
            default:
                return map("status", c.openDepositStatus, "message", "Your deposit " + deposit + " is opened.");
        }
    }

    /**
     * The mobile bank of an opened deposit: its password set (newPassword, AES under the API key), her
     * username answered. Asked again with the same password, the same answer; refused before the deposit is
     * opened and when another password was set.
     */
    Object setupMobileBank(BankServer.Request r) throws BankError {
        Bank.Customer c = opening(r.str("token"));
        if (!"MOBILE_DONE".equals(c.openDepositStatus))
            throw new BankError(BankError.INVALID_REQUEST, "The deposit of this opening is not opened yet.");
        String password = server.decrypt(r.required("newPassword"));
        if (password == null || password.isEmpty())
            throw new BankError(BankError.INVALID_REQUEST, "Invalid new password.");
        if (c.password != null && !c.password.equals(password))
            throw new BankError(BankError.INVALID_REQUEST, "The mobile bank of this opening is set up already.");
        c.password = password;
        return map("username", c.username);
    }

    /** The card that will pay the opening: is it the opening customer's own? */
    Object setCardOwner(BankServer.Request r) throws BankError {
        Bank.Customer c = opening(r.str("token"));
        Bank.Account card = bank.find(r.required("number"));
        if (card == null || card.pan == null) throw new BankError(BankError.INVALID_REQUEST, "Card not of this bank.");
        return map("owner_comparison_correct", c.accounts.contains(card));
    }

    /** The opening's payment: paid to the opening's merchant, an opening not yet opened goes on with it. */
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
        if (!"MOBILE_DONE".equals(c.openDepositStatus))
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
