// The bank-server stand-in: settlement of gift card and Vamkade (PayBoom QR) payments. A gift card
// settlement needs a live "gift" token of the sign-in server; each payment reference settles once.
package bankserver;

import java.util.HashMap;
import java.util.Map;

import static bankserver.BankServer.map;

public class GiftCardHandlers {
    private final Bank bank;
    /** Settled payment references -> the PSP's reference. */
    private final Map<String, String> settled = new HashMap<>();

    GiftCardHandlers(BankServer server) {
        this.bank = server.bank;
        server.route("gift-card/settle-payment", this::gift);
        server.route("vamkade/settle-payment", this::vamkade);
    }

    private String settle(String paymentRef) throws BankError {
        if (paymentRef == null || paymentRef.isEmpty()) throw new BankError(BankError.INVALID_REQUEST, "Missing payment reference.");
        if (settled.containsKey(paymentRef)) throw new BankError(BankError.TRANSACTION_REFUSED, "Payment already settled.");
        String psp = "PSP" + bank.reference();
        settled.put(paymentRef, psp);
        return psp;
    }

    Object gift(BankServer.Request r) throws BankError {
        String[] holder = bank.ssoTokens.get(String.valueOf(r.str("token")));
        if (holder == null || !"gift".equals(holder[1])) throw new BankError(BankError.AUTH_REJECTED, "Invalid gift token.");
        if (r.integer("amount", 0) <= 0) throw new BankError(BankError.INVALID_REQUEST, "Invalid amount.");
        String paymentRef = r.str("invoicePaymentRef");
        return map("data", map("paymentRef", paymentRef, "pspPaymentRef", settle(paymentRef)));
    }

    Object vamkade(BankServer.Request r) throws BankError {
        r.required("payBoomToken");
        r.required("merchantAccountId");
        r.required("orderId");
        return map("pspPaymentRef", settle(r.str("paymentRef")));
    }
}
