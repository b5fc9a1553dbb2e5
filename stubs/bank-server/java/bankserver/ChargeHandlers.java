// The bank-server stand-in: mobile top-up, charge PINs and internet packages. The product list
// (charge/products, also under the charge server's rest/ path) is the operators' catalogue (each
// operator suggests its 1 GB package: is_suggested "1", what the internet list shows);
// buying moves the price from a card or deposit to the operators' deposit, which tops the phone
// up or issues a PIN and serial. An unknown product id answers 85, as the app expects.
package bankserver;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static bankserver.BankServer.map;

public class ChargeHandlers {
    /** vendor_id, category_id (1 top-up, 2 charge PIN, 3 internet package), product_type_id. */
    static class Product {
        String id, name, vendorId, categoryId, typeId, traffic, trafficGift, duration, suggested;
        long price;
    }

    private final BankServer server;
    private final Bank bank;
    private final List<Product> products = new ArrayList<>();
    private final Bank.Account operators;

    ChargeHandlers(BankServer server) {
        this.server = server;
        this.bank = server.bank;
        server.route("charge/products", this::products);
        server.route("rest/charge/products", this::products);
        server.route("card/top-up", r -> topUp(r, true));
        server.route("deposit/top-up", r -> topUp(r, false));
        server.route("card/charge-pin", r -> chargePin(r, true));
        server.route("deposit/charge-pin", r -> chargePin(r, false));
        Bank.Customer c = bank.addCustomer("9000004", "Mobile operators", null, "0000000004", "02100000004",
                "inst-9000004", bank.reference() + bank.random.nextLong(), 0);
        operators = bank.addAccount(c, "0119000004001", "JARI_ACCOUNT", 0, null, null, null, null);
        String[][] vendors = {{"1", "MCI"}, {"2", "MTN"}, {"3", "RighTel"}};
        int n = 0;
        for (String[] v : vendors) {
            for (long price : new long[]{10_000, 20_000, 50_000, 100_000, 200_000}) {
                add(++n, v[1] + " top-up " + price, v[0], "1", "1", price, null, null, null);
                add(++n, v[1] + " charge PIN " + price, v[0], "2", "1", price, null, null, null);
            }
            add(++n, v[1] + " 1 GB, 7 days", v[0], "3", "1", 150_000, "1024", "0", "7").suggested = "1";
            add(++n, v[1] + " 5 GB + 1 GB gift, 30 days", v[0], "3", "1", 450_000, "5120", "1024", "30");
        }
    }

    private Product add(int id, String name, String vendor, String category, String type, long price, String traffic, String trafficGift, String duration) {
        Product p = new Product();
        p.id = String.valueOf(id); p.name = name; p.vendorId = vendor; p.categoryId = category; p.typeId = type;
        p.price = price; p.traffic = traffic; p.trafficGift = trafficGift; p.duration = duration;
        products.add(p);
        return p;
    }

    Object products(BankServer.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Product p : products)
            if (matches(r.str("vendor_id"), p.vendorId) && matches(r.str("category_id"), p.categoryId)
                    && matches(r.str("product_type_id"), p.typeId))
                list.add(map("id", p.id, "name", p.name, "vendor_id", p.vendorId, "category_id", p.categoryId, "price", p.price, "final_price", p.price,
                        "extra_data", p.traffic == null ? null : map("traffic", p.traffic, "traffic_gift", p.trafficGift,
                                "duration", p.duration, "is_suggested", p.suggested == null ? "0" : p.suggested)));
        return map("products", list);
    }

    private static boolean matches(String asked, String value) {
        return asked == null || asked.isEmpty() || asked.equals(value);
    }

    /** The product asked for (85 when gone) and the amount it costs (its price, or amount without one). */
    private long price(BankServer.Request r) throws BankError {
        String id = r.str("product_id");
        long amount = r.num("amount");
        if (id == null || id.isEmpty()) return amount;
        for (Product p : products)
            if (p.id.equals(id)) {
                if (amount != p.price) throw new BankError(BankError.INVALID_REQUEST, "Amount differs from the product price.");
                return amount;
            }
        throw new BankError(85, "Product no longer exists.");
    }

    private Bank.Account source(BankServer.Request r, boolean byCard) throws BankError {
        return byCard ? server.card(r, r.required("pan")) : server.ownDeposit(server.authenticate(r), r.required("source_deposit"));
    }

    Object topUp(BankServer.Request r, boolean byCard) throws BankError {
        String phone = r.required("dest_phone_number");
        if (!phone.matches("(\\+98|0098|0)?9\\d{9}")) throw new BankError(BankError.INVALID_REQUEST, "Invalid phone number.");
        long amount = price(r);
        Bank.Account a = source(r, byCard);
        String reference = bank.reference();
        bank.debit(a, amount, "Top-up " + phone, reference);
        bank.credit(operators, amount, "Top-up " + phone, reference);
        server.track(r, "DONE");
        return map("balance", a.balance - a.blockedAmount, "tracker_id", r.str("tracker_id") != null ? r.str("tracker_id") : reference);
    }

    Object chargePin(BankServer.Request r, boolean byCard) throws BankError {
        long amount = price(r);
        Bank.Account a = source(r, byCard);
        String reference = bank.reference();
        bank.debit(a, amount, "Charge PIN", reference);
        bank.credit(operators, amount, "Charge PIN", reference);
        server.track(r, "DONE");
        String pin = String.format("%016d", new BigInteger(53, bank.random).mod(BigInteger.TEN.pow(16)));
        return map("balance", a.balance - a.blockedAmount, "pin", pin, "serial", "S" + reference);
    }
}
