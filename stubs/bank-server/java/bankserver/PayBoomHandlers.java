// The bank-server stand-in: the PayBoom service (merchant payments), under the paths of the payboom
// library's IRestService (base R.string.boom_server_ip, .../boom/; the paths with a leading slash sit at
// the root). A customer logs in or registers by mobile (loginOrRegister) and gets a token, an account id
// and the service's RSA public key; the token (Authorization: Bearer) opens every other call. A merchant
// is found by its QR text or by its merchant code (a QR text ending in ?amount=N asks for that amount: fixed,
// the customer can't change it); the customer sends an invoice for an amount to it and
// pays the invoice's reference by card: the card data (PAN, second PIN, expiry, CVV2 when kept) come encrypted
// with the public key, the card's deposit falls and the merchant's rises. Errors have the service's own
// shape, {"status","errorCode","errorMessages":[...],"displayMessage"}; a refused payment answers 200
// with a status other than 1.
package bankserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import static bankserver.BankServer.map;

public class PayBoomHandlers {
    static class Merchant {
        long id;
        String code, qr, name;
        Bank.Account account;
    }

    static class Invoice {
        String paymentRef;
        long amount;
        Merchant merchant;
        Bank.Customer customer;
        boolean paid;
    }

    private final Bank bank;
    /**
     * 2048 bits: the card data's JSON fits one PKCS#1 block (KeyPairEncryption). Made at the first
     * login, so a run that never logs in to PayBoom makes none.
     */
    private KeyPair rsa;
    /** Tokens -> the customer logged in with it. */
    private final Map<String, Bank.Customer> tokens = new HashMap<>();
    /** Customers' PayBoom account ids, by cif. */
    private final Map<String, Long> accountIds = new HashMap<>();
    private final List<Merchant> merchants = new ArrayList<>();
    private final Map<String, Invoice> invoices = new HashMap<>();

    PayBoomHandlers(BankServer server) {
        this.bank = server.bank;
        server.route("loyalty/promotion/loginOrRegister", this::login);
        server.route("loyalty/promotion/promotionOffer", r -> promotions(r, 1));
        server.route("loyalty/promotion/promotionList/v2", r -> promotions(r, 2));
        server.route("loyalty/merchantCustomer/qrInfo", r -> merchantInfo(r, byQr(r.str("content")), amountOf(r.str("content"))));
        server.route("loyalty/merchantCustomer/getInfoByCode", r -> merchantInfo(r, byCode(r.str("merchantCode")), 0));
        server.route("loyalty/invoice/sendInvoiceByCustomer", this::invoice);
        server.route("sales/v2/payment", this::pay);
        server.route("payboom/payment-token", this::paymentToken);
        merchant("1001", "Sepid Bakery");
        merchant("1002", "Golestan Bookshop");
        merchant("1003", "Online deposit opening");
    }

    private void merchant(String code, String name) {
        Merchant m = new Merchant();
        m.id = 500 + merchants.size() + 1; m.code = code; m.name = name;
        m.qr = "https://127.0.0.1/payboom/m/" + code;
        Bank.Customer c = bank.addCustomer("95" + code, name, null, "00000095" + code.substring(2),
                "0219500" + code, "payboom-" + code, bank.reference() + bank.random.nextLong(), 0);
        m.account = bank.addAccount(c, "0119500" + code + "01", "JARI_ACCOUNT", 0, null, null, null, null);
        merchants.add(m);
    }

    private static BankServer.Reply error(int status, String code, String message, String display) {
        return new BankServer.Reply(status, map("status", "FAILED", "errorCode", code,
                "errorMessages", List.of(message), "displayMessage", display));
    }

    /** The customer of the Bearer token, or null. */
    private Bank.Customer customer(BankServer.Request r) {
        String auth = r.header("Authorization");
        return auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
    }

    private static final BankServer.Reply INVALID_TOKEN = error(403, "403-2", "Invalid token", "Please log in again.");

    /** mobileNumber as the app formats it (+98 and ten digits); a customer of the bank by that mobile. */
    Object login(BankServer.Request r) {
        String mobile = String.valueOf(r.str("mobileNumber")).replaceAll("\\D", "");
        Bank.Customer c = mobile.length() < 10 ? null : bank.customerByMobile("0" + mobile.substring(mobile.length() - 10));
        if (c == null) return error(400, "400-1", "Unknown mobile number", "This mobile number has no account at the bank.");
        if (rsa == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                rsa = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        String token = "pb-" + Long.toHexString(bank.random.nextLong());
        tokens.put(token, c);
        long accountId = accountIds.computeIfAbsent(c.cif, k -> 7000L + accountIds.size() + 1);
        return map("accountId", accountId, "token", token, "deviceId", "pbd-" + c.cif,
                "publicKey", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded()));
    }

    /** The offer (page 1): a scan-and-pay shortcut that opens the scanner; the list (page 2): the merchants. */
    Object promotions(BankServer.Request r, int page) {
        if (customer(r) == null) return INVALID_TOKEN;
        List<Map<String, Object>> list = new ArrayList<>();
        if (page == 1)
            list.add(map("id", 500, "title", "Scan and pay", "description", "Pay a shop by its QR code.", "color", "#1565C0",
                    "type", 1, "intentKey", "scannerIntent"));
        else
            for (Merchant m : merchants)
                list.add(map("id", m.id, "title", m.name, "description", "Pay " + m.name + " by its QR code.", "color", "#1565C0",
                        "type", 0, "link", m.qr));
        return map("data", list);
    }

    private Merchant byQr(String content) {
        String qr = String.valueOf(content).replaceFirst("\\?amount=\\d+$", "");
        for (Merchant m : merchants) if (m.qr.equals(qr)) return m;
        return null;
    }

    /** The amount that a QR text sets (its ?amount=N), else 0. */
    private static long amountOf(String content) {
        Matcher m = Pattern.compile("\\?amount=(\\d+)$").matcher(String.valueOf(content));
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private Merchant byCode(String code) {
        for (Merchant m : merchants) if (m.code.equals(code)) return m;
        return null;
    }

    Object merchantInfo(BankServer.Request r, Merchant m, long amount) {
        if (customer(r) == null) return INVALID_TOKEN;
        if (m == null) return error(404, "404-1", "Merchant not found", "This code is not a merchant's.");
        return map("merchantId", m.id, "merchantAccountId", m.id, "storeName", m.name, "storeImageKey", "",
                "fixedAmount", amount > 0, "payableAmount", amount);
    }

    Object invoice(BankServer.Request r) throws BankError {
        Bank.Customer c = customer(r);
        if (c == null) return INVALID_TOKEN;
        Merchant m = null;
        for (Merchant each : merchants)
            if (String.valueOf(each.id).equals(r.str("merchantId")) && String.valueOf(each.id).equals(r.str("merchantAccountId"))) m = each;
        if (m == null) return error(404, "404-1", "Merchant not found", "This code is not a merchant's.");
        long amount = r.num("payableAmount");
        if (amount <= 100) return error(400, "400-2", "Invalid amount", "The amount must be more than 100 rials.");
        Invoice invoice = new Invoice();
        invoice.paymentRef = "PB" + bank.reference();
        invoice.amount = amount; invoice.merchant = m; invoice.customer = c;
        invoices.put(invoice.paymentRef, invoice);
        return map("invoiceId", invoices.size(), "invoiceNumber", "INV-" + invoice.paymentRef,
                "merchantAccountId", m.id, "paymentRef", invoice.paymentRef, "status", 2);
    }

    /** The PSP that takes an invoice's payment: FANAVA_MPG, paid in the app by card (sales/v2/payment). */
    Object paymentToken(BankServer.Request r) throws BankError {
        Invoice invoice = invoices.get(String.valueOf(r.str("paymentRef")));
        if (invoice == null || invoice.paid || invoice.amount != r.num("amount") || invoice.merchant.id != r.num("merchantAccountId"))
            throw new BankError(BankError.INVALID_REQUEST, "No such invoice.");
        return map("psp", "FANAVA_MPG", "pspProfile", map("orderId", invoices.size(), "token", "fmpg-" + invoice.paymentRef));
    }

    /** The paid invoice of this reference to the merchant of this code, or null. */
    Invoice paid(String paymentRef, String merchantCode) {
        Invoice invoice = invoices.get(paymentRef);
        return invoice == null || !invoice.paid || !invoice.merchant.code.equals(merchantCode) ? null : invoice;
    }

    /** sensitiveData: Base64 RSA/PKCS#1 of {pan, pin2, cvv2, expYY, expMM, amount, recipientAccountId, paymentRef}. */
    Object pay(BankServer.Request r) throws BankError {
        Bank.Customer c = customer(r);
        if (c == null) return INVALID_TOKEN;
        Invoice invoice = invoices.get(String.valueOf(r.str("paymentReference")));
        if (invoice == null || invoice.customer != c || invoice.paid)
            return error(400, "400-3", "Unknown invoice", "This invoice cannot be paid.");
        JsonObject card;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            card = JsonParser.parseString(new String(cipher.doFinal(Base64.getMimeDecoder().decode(r.required("sensitiveData"))),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (BankError e) {
            throw e;
        } catch (Exception e) {
            return error(400, "400-4", "Unreadable card data", "The card data could not be read.");
        }
        String ref = invoice.paymentRef;
        Bank.Account a = bank.find(BankServer.str(card, "pan"));
        if (a == null || a.pan == null)
            return map("status", 2, "paymentReference", ref, "displayMessage", "The card is not issued by this bank.");
        if (!String.valueOf(BankServer.str(card, "pin2")).equals(a.pin))
            return map("status", 2, "paymentReference", ref, "displayMessage", "The card's second PIN is wrong.");
        // the app sends the CVV2 that the card keeps (empty when none was kept): checked when sent
        String cvv2 = BankServer.str(card, "cvv2");
        if (cvv2 != null && !cvv2.isEmpty() && !cvv2.equals(a.cvv2)
                || !(BankServer.str(card, "expYY") + BankServer.str(card, "expMM")).equals(a.expireDate))
            return map("status", 2, "paymentReference", ref, "displayMessage", "The card's CVV2 or expiry date is wrong.");
        if (!"OK".equals(a.cardState))
            return map("status", 2, "paymentReference", ref, "displayMessage", "The card is blocked.");
        try {
            bank.debit(a, invoice.amount, "Payment to " + invoice.merchant.name, ref);
        } catch (BankError e) {
            return map("status", 2, "paymentReference", ref, "displayMessage", e.getMessage());
        }
        bank.credit(invoice.merchant.account, invoice.amount, "PayBoom payment " + ref, ref);
        invoice.paid = true;
        return map("status", 1, "paymentReference", ref, "displayMessage", "Paid.");
    }
}
