// The bank-server stand-in: the kala card, a purchase credit by national code, spent at its
// merchants. A purchase is asked for (transaction-request: a one-time password goes to the
// customer by SMS), then paid with that password: the credit falls and the merchant's deposit rises.
package bankserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static bankserver.BankServer.map;

public class KalaCardHandlers {
    static class Card {
        String nationalCode, number;
        long balance;
        final List<Map<String, Object>> statement = new ArrayList<>();
    }

    static class Merchant {
        long id;
        String name, address, phone, business, province, ownerNationalCode;
        int installments;
        Bank.Account settle, block;
    }

    private final BankServer server;
    private final Bank bank;
    private final Map<String, Card> cards = new HashMap<>();
    private final List<Merchant> merchants = new ArrayList<>();
    /** Asked-for purchases: transaction id -> {national code, merchant id, amount}. */
    private final Map<String, Object[]> pending = new HashMap<>();

    KalaCardHandlers(BankServer server) {
        this.server = server;
        this.bank = server.bank;
        String base = "wallet-service/api/v1/kala-card/";
        server.route(base + "customer/balance", this::balance);
        server.route(base + "customer/statement", this::statement);
        server.route(base + "customer/transaction-request", this::request);
        server.route("kala-card/payment", this::pay);
        server.route(base + "merchant-account", this::merchantAccount);
        server.route(base + "param/business", r -> map("items", distinct(m -> m.business)));
        server.route(base + "param/province", r -> map("items", distinct(m -> m.province)));
        server.route(base + "param/installmentPlan", r -> map("items", distinct(m -> String.valueOf(m.installments))));
        server.route(base + "merchant-info-list", this::merchantList);
        server.route(base + "merchant-info", this::merchantInfo);
        Card c = new Card();
        c.nationalCode = "0012345679"; c.number = "9800000000000001"; c.balance = 300_000_000;
        cards.put(c.nationalCode, c);
        merchant("Home Appliances Co.", "Tehran, Valiasr St. 100", "02122220001", "Appliances", "Tehran", 12, "0076543218");
        merchant("Book City", "Tehran, Enghelab St. 20", "02166660002", "Books", "Tehran", 6, null);
        merchant("Isfahan Carpets", "Isfahan, Chaharbagh St. 5", "03133330003", "Home", "Isfahan", 12, null);
    }

    private void merchant(String name, String address, String phone, String business, String province, int installments, String owner) {
        Merchant m = new Merchant();
        m.id = merchants.size() + 1; m.name = name; m.address = address; m.phone = phone; m.business = business;
        m.province = province; m.installments = installments; m.ownerNationalCode = owner;
        Bank.Customer c = bank.addCustomer("9100" + String.format("%03d", m.id), name, null, "00000001" + String.format("%02d", m.id),
                "0210000010" + m.id, "merchant-" + m.id, bank.reference() + bank.random.nextLong(), 0);
        m.settle = bank.addAccount(c, "01191000" + String.format("%02d", m.id) + "001", "JARI_ACCOUNT", 0, null, null, null, null);
        m.block = bank.addAccount(c, "01191000" + String.format("%02d", m.id) + "002", "JARI_ACCOUNT", 0, null, null, null, null);
        merchants.add(m);
    }

    private List<String> distinct(java.util.function.Function<Merchant, String> f) {
        Set<String> set = new LinkedHashSet<>();
        for (Merchant m : merchants) set.add(f.apply(m));
        return new ArrayList<>(set);
    }

    /** The signed-in customer's card, by national code or card number. */
    private Card card(BankServer.Request r, String field) throws BankError {
        String identifier = r.required(field), own = server.authenticate(r).customer.nationalCode;
        for (Card c : cards.values())
            if (c.nationalCode.equals(own) && (c.nationalCode.equals(identifier) || c.number.equals(identifier))) return c;
        throw new BankError(BankError.INVALID_REQUEST, "No kala card.");
    }

    private Merchant merchant(long id) throws BankError {
        for (Merchant m : merchants) if (m.id == id) return m;
        throw new BankError(BankError.INVALID_REQUEST, "Unknown merchant.");
    }

    Object balance(BankServer.Request r) throws BankError {
        Card c = card(r, "identifier");
        return map("balance", String.valueOf(c.balance), "currency", "IRR");
    }

    Object statement(BankServer.Request r) throws BankError {
        Card c = card(r, "identifier");
        long from = r.str("from_date") == null ? 0 : Long.parseLong(r.str("from_date"));
        long to = r.str("to_date") == null || r.str("to_date").equals("0") ? Long.MAX_VALUE : Long.parseLong(r.str("to_date"));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> e : c.statement) {
            long date = Long.parseLong((String) e.get("date"));
            if (date >= from && date <= to) items.add(e);
        }
        return map("items", items);
    }

    Object request(BankServer.Request r) throws BankError {
        Card c = card(r, "national_code");
        Merchant m = merchant(r.num("merchant_id"));
        long amount = r.num("amount");
        if (amount <= 0 || amount > c.balance) throw new BankError(BankError.TRANSACTION_REFUSED, "Insufficient kala card credit.");
        String id = bank.reference();
        pending.put(id, new Object[]{c, m, amount});
        Bank.Customer owner = bank.customerByNationalCode(c.nationalCode);
        String code = bank.newOtp("kala/" + id);
        if (owner != null) r.sendSms("Kala card purchase of " + amount + " at " + m.name + ", password: " + code);
        return map("transaction_id", id);
    }

    Object pay(BankServer.Request r) throws BankError {
        String id = r.required("transaction_id");
        Object[] p = pending.get(id);
        if (p == null) throw new BankError(BankError.INVALID_REQUEST, "Unknown transaction.");
        String password = r.body.has("password") && r.body.get("password").isJsonObject()
                ? BankServer.str(r.body.getAsJsonObject("password"), "password") : r.str("password");
        if (!bank.useOtp("kala/" + id, password)) throw new BankError(BankError.OTP_REJECTED, "Purchase password refused.");
        Card c = (Card) p[0];
        Merchant m = (Merchant) p[1];
        long amount = (Long) p[2];
        if (amount > c.balance) throw new BankError(BankError.TRANSACTION_REFUSED, "Insufficient kala card credit.");
        pending.remove(id);
        c.balance -= amount;
        String trace = bank.reference();
        c.statement.add(map("amount", -amount, "ref_num", trace, "date", String.valueOf(bank.now())));
        bank.credit(m.settle, amount, "Kala card purchase " + id, trace);
        return map("transaction_id", id, "trace", trace);
    }

    Object merchantAccount(BankServer.Request r) throws BankError {
        String nc = r.required("national_code");
        for (Merchant m : merchants)
            if (nc.equals(m.ownerNationalCode))
                return map("store_name", m.name, "merchant_settle_account", m.settle.depositNumber,
                        "merchant_block_account", m.block.depositNumber);
        throw new BankError(BankError.INVALID_REQUEST, "Not a kala card merchant.");
    }

    Object merchantList(BankServer.Request r) {
        String pattern = r.str("name_address_phone_pattern");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Merchant m : merchants)
            if ((r.str("business_type") == null || r.str("business_type").equals(m.business))
                    && (r.str("province_name") == null || r.str("province_name").equals(m.province))
                    && (r.str("installment_count") == null || r.str("installment_count").equals(String.valueOf(m.installments)))
                    && (pattern == null || (m.name + " " + m.address + " " + m.phone).contains(pattern)))
                list.add(map("name", m.name, "address", m.address, "phone", m.phone));
        int from = Math.min(r.integer("offset", 0), list.size());
        int limit = r.integer("limit", 0);
        return map("merchant_info_list", new ArrayList<>(list.subList(from, limit > 0 ? Math.min(list.size(), from + limit) : list.size())));
    }

    /** content: the QR text, "kala:<merchant id>[:<amount>]". */
    Object merchantInfo(BankServer.Request r) throws BankError {
        String[] parts = r.required("content").split(":");
        if (parts.length < 2 || !parts[0].equals("kala") || !parts[1].matches("\\d+"))
            throw new BankError(BankError.INVALID_REQUEST, "Not a kala card QR code.");
        Merchant m = merchant(Long.parseLong(parts[1]));
        boolean fixed = parts.length > 2;
        return map("merchant_id", m.id, "merchant_system", "KALA-CARD", "store_name", m.name, "store_image_key", "merchant-" + m.id,
                "merchant_avatar_url", "https://127.0.0.1:8443/media/merchant/" + m.id + ".png", "fixed_amount", fixed,
                "payable_amount", fixed ? Long.valueOf(parts[2]) : null);
    }
}
