// The bank-server stand-in: bills. A bill is its bill id and payment id with their check digits
// (mod 11, weights 2..7 from the right); the amount is the payment id without its last 5 digits,
// in thousands of rials; the service is the bill id's second last digit. Inquiry by subscriber
// number (phone, mobile; water and electricity by bill id) answers the outstanding bill of that number;
// traffic fines by plate.
// Paying moves the amount from a card or deposit to the bank's bill collection deposit; a paid
// bill is refused (167). The bill SMS service (auth/token, bill/organ-numbers, bill/sms-parse) reads
// the bill id / payment id pairs out of SMS texts from the bill organisations' numbers.
package bankserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static bankserver.BankServer.map;

public class BillHandlers {
    private final BankServer server;
    private final Bank bank;
    /** Outstanding bill of a subscriber number: {bill_id, pay_id}. */
    private final Map<String, String[]> bills = new LinkedHashMap<>();
    /** Traffic fines by plate number: {bill_id, pay_id, description}. */
    private final Map<String, List<String[]>> fines = new HashMap<>();
    private final Set<String> paid = new HashSet<>();
    /** The bill organisations' SMS numbers, and the bill SMS service's tokens. */
    private final List<String> organs = List.of("9830001", "9830002", "9830003", "9830004");
    private final Set<String> tokens = new HashSet<>();
    private final Bank.Account collection;

    BillHandlers(BankServer server) {
        this.server = server;
        this.bank = server.bank;
        server.route("bill/inquiry", this::inquiry);
        server.route("bill/fines", this::fines);
        server.route("card/bill-payment", this::payByCard);
        server.route("deposit/bill-payment", this::payByDeposit);
        server.route("auth/token", this::token);
        server.route("bill/organ-numbers", r -> map("data", map("numbers", organs)));
        server.route("bill/sms-parse", this::smsParse);
        Bank.Customer c = bank.addCustomer("9000003", "Bill collection", null, "0000000003", "02100000003",
                "inst-9000003", bank.reference() + bank.random.nextLong(), 0);
        collection = bank.addAccount(c, "0119000003001", "JARI_ACCOUNT", 0, null, null, null, null);
        bills.put("09120000001", bill("1234567", 5, 85_000, 4, 1));
        bills.put("02188888888", bill("7654321", 4, 120_000, 4, 2));
        // water and electricity bills are asked by their bill id
        for (String[] b : new String[][]{bill("8811223", 1, 260_000, 4, 1), bill("5551234", 2, 340_000, 4, 3)})
            bills.put(b[0], b);
        List<String[]> plate = new ArrayList<>();
        String[] f1 = bill("1000001", 9, 500_000, 4, 1), f2 = bill("1000002", 9, 1_000_000, 4, 2);
        plate.add(new String[]{f1[0], f1[1], "Speeding"});
        plate.add(new String[]{f2[0], f2[1], "Parking"});
        fines.put("12B34567", plate);
    }

    static int check(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) sum += (digits.charAt(digits.length() - 1 - i) - '0') * (2 + i % 6);
        int r = sum % 11;
        return r < 2 ? 0 : 11 - r;
    }

    /** A bill of a subscriber code, service (1 water .. 9 fines), amount in rials, year digit, period. */
    static String[] bill(String subscriber, int service, long amount, int year, int period) {
        String billBody = subscriber + "000" + service;
        String billId = billBody + check(billBody);
        String payBody = (amount / 1000) + "" + year + String.format("%02d", period);
        String payFirst = payBody + check(payBody);
        return new String[]{billId, payFirst + check(billId + payFirst)};
    }

    /** The amount of a valid bill / payment id pair; 1 when a check digit is wrong. */
    static long amount(String billId, String payId) throws BankError {
        if (billId == null || payId == null || !billId.matches("\\d{6,13}") || !payId.matches("\\d{6,13}")
                || check(billId.substring(0, billId.length() - 1)) != billId.charAt(billId.length() - 1) - '0'
                || check(payId.substring(0, payId.length() - 2)) != payId.charAt(payId.length() - 2) - '0'
                || check(billId + payId.substring(0, payId.length() - 1)) != payId.charAt(payId.length() - 1) - '0')
            throw new BankError(BankError.INVALID_REQUEST, "Invalid bill id or payment id.");
        return Long.parseLong(payId.substring(0, payId.length() - 5)) * 1000;
    }

    private Map<String, Object> data(String billId, String payId) throws BankError {
        long amount = amount(billId, payId);
        boolean done = paid.contains(billId + "/" + payId);
        String period = payId.substring(payId.length() - 4, payId.length() - 2);
        return map("bill_id", billId, "pay_id", payId, "month", period, "amount", done ? 0L : amount,
                "debt", done ? 0L : amount, "period", Long.parseLong(period));
    }

    /** By data.bill_id/pay_id when sent, else the outstanding bill of number. The answer echoes the request. */
    Object inquiry(BankServer.Request r) throws BankError {
        JsonObject data = r.body.has("data") && r.body.get("data").isJsonObject() ? r.body.getAsJsonObject("data") : null;
        String[] b = data != null && data.has("bill_id")
                ? new String[]{BankServer.str(data, "bill_id"), BankServer.str(data, "pay_id")}
                : bills.get(r.required("number").replaceAll("\\D", ""));
        if (b == null) throw new BankError(BankError.INVALID_REQUEST, "No bill for this number.");
        return map("number", r.str("number"), "type", r.str("type"), "mid", r.str("mid"), "data", data(b[0], b[1]));
    }

    Object fines(BankServer.Request r) throws BankError {
        String plate = r.required("number").replaceAll("\\s", "").toUpperCase();
        List<Map<String, Object>> items = new ArrayList<>();
        long total = 0;
        for (String[] f : fines.getOrDefault(plate, new ArrayList<>()))
            if (!paid.contains(f[0] + "/" + f[1])) {
                long amount = amount(f[0], f[1]);
                total += amount;
                items.add(map("bill_id", f[0], "payment_id", f[1], "car_number", plate, "description", f[2],
                        "details", String.valueOf(amount), "info", f[2]));
            }
        return map("msg", items.isEmpty() ? "No fines." : "", "data", map("items", items, "fines", items,
                "identifier", plate, "plaque_number", plate, "total_amount", total));
    }

    Object token(BankServer.Request r) throws BankError {
        if (r.header("Client-Id") == null || r.header("Channel") == null) throw new BankError(BankError.AUTH_REJECTED, "Unknown client.");
        String token = new java.math.BigInteger(128, bank.random).toString(36);
        tokens.add(token);
        return map("data", map("token", token));
    }

    /** sms[i] came from senders[i]; each valid bill id / payment id pair in an organisation's SMS is one item. */
    Object smsParse(BankServer.Request r) throws BankError {
        if (!tokens.contains(String.valueOf(r.header("Token")))) throw new BankError(BankError.AUTH_REJECTED, "Invalid token.");
        List<String> texts = DepositHandlers.strings(r.body.get("sms")), senders = DepositHandlers.strings(r.body.get("senders"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < texts.size() && i < senders.size(); i++) {
            if (!organs.contains(senders.get(i))) continue;
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{6,13}").matcher(texts.get(i));
            List<String> numbers = new ArrayList<>();
            while (m.find()) numbers.add(m.group());
            for (int b = 0; b + 1 < numbers.size(); b++)
                try {
                    amount(numbers.get(b), numbers.get(b + 1));
                    items.add(map("source_number", senders.get(i), "bill_number", numbers.get(b), "payment_code", numbers.get(b + 1)));
                    break;
                } catch (BankError notABill) {
                    // the next pair
                }
        }
        return map("data", items, "is_verified", 1);
    }

    private String pay(Bank.Account source, BankServer.Request r) throws BankError {
        String billId = r.required("bill_id"), payId = r.required("pay_id");
        long amount = amount(billId, payId);
        if (!paid.add(billId + "/" + payId)) throw new BankError(BankError.TRANSACTION_REFUSED, "Bill already paid.");
        String reference = bank.reference();
        try {
            bank.debit(source, amount, "Bill " + billId, reference);
        } catch (BankError e) {
            paid.remove(billId + "/" + payId);
            throw e;
        }
        bank.credit(collection, amount, "Bill " + billId + " / " + payId, reference);
        server.track(r, "DONE");
        return reference;
    }

    Object payByCard(BankServer.Request r) throws BankError {
        Bank.Account card = server.card(r, r.required("pan"));
        String reference = pay(card, r);
        return map("balance", card.balance - card.blockedAmount, "referral_number", reference);
    }

    Object payByDeposit(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Bank.Account a = server.ownDeposit(s, r.required("deposit_number"));
        String reference = pay(a, r);
        return map("session_id", s.id, "balance", a.balance, "referral_number", reference);
    }
}
