// The bank-server stand-in: the bank's state, in memory, shared by every handler. Customers with
// their deposits and cards, the national-code registry (which mobile belongs to whom), sessions
// that expire, pending activation codes, and what each device has sent (symmetric key, agreement);
// the money core that every handler area uses: account look-up, debit/credit with statement lines,
// transfer limits (rules), one-time codes, loans, the sign-in server's tokens.
package bankserver;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bank {

    public static class Customer {
        public String cif, name, gender, nationalCode, mobile, username, password;
        public long dateOfBirth;
        public boolean passwordExpired;
        public int lastRequestId = 100;
        public final List<Account> accounts = new ArrayList<>();
        /** An online deposit opening: its token and status (the activation hands both), "" without one. */
        public String openDepositToken = "", openDepositStatus = "";
    }

    /** A deposit and the card issued on it (pan null when it has none). */
    public static class Account {
        public String depositNumber, iban, group = "JARI_ACCOUNT", currency = "IRR";
        public long balance, blockedAmount;
        public boolean multiSignature;
        public String pan, expireDate, cvv2, pin, cardState = "OK";
        public final List<Entry> statement = new ArrayList<>();
    }

    /** One line of an account's statement: amount signed (debit negative), balance after it. */
    public static class Entry {
        public long date, amount, balance;
        public String description, reference;
    }

    /** A transfer kind's limits; field names are the transfer/rules JSON names. */
    public static class Rule {
        public String description;
        public Long default_min, default_max, min_fee, max_fee, min_transfer_amount,
                max_transfer_amount_to_own_deposit, max_transfer_amount_to_other_deposit,
                max_transfer_amount_daily_to_own_deposit, max_transfer_amount_daily_to_other_deposit,
                max_transfer_amount_monthly_to_own_deposit, max_transfer_amount_monthly_to_other_deposit,
                min_ticket_amount, min_ticket_to_others_amount;

        Rule(String description, long min, long maxOwn, long maxOther, long dailyOwn, long dailyOther, long ticket) {
            this.description = description;
            default_min = min_transfer_amount = min; default_max = maxOther; min_fee = max_fee = 0L;
            max_transfer_amount_to_own_deposit = maxOwn; max_transfer_amount_to_other_deposit = maxOther;
            max_transfer_amount_daily_to_own_deposit = max_transfer_amount_monthly_to_own_deposit = dailyOwn;
            max_transfer_amount_daily_to_other_deposit = max_transfer_amount_monthly_to_other_deposit = dailyOther;
            min_ticket_amount = min_ticket_to_others_amount = ticket;
        }
    }

    /** A one-time code sent by SMS: a deposit ticket (by cif) or a card's dynamic PIN (by PAN). */
    public static class Otp {
        public String code;
        public long expiresAt;
    }

    public static class Session {
        public String id, deviceId;
        public Customer customer;
        public long lastUsed;
        public boolean revoked;
    }

    public static class PendingActivation {
        public String code, device, nationalCode;
        public long expiresAt;
        public int attempts;
    }

    public static class Device {
        public String symmetricKey;
        public int agreementVersion;
    }

    public final Map<String, Customer> customersByCif = new HashMap<>();
    /** National code to the mobile it owns, for customers and non-customers alike. */
    public final Map<String, String> registry = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<String, PendingActivation> activations = new HashMap<>();
    public final Map<String, Device> devices = new HashMap<>();
    public final KeyPair rsa;
    public final SecureRandom random = new SecureRandom();

    public long sessionLifetimeMillis = 10 * 60 * 1000;
    public long activationLifetimeMillis = 2 * 60 * 1000;
    /** The bank's SMS number (R.array.sms_provider_numbers). */
    public String smsSender = "1000123";
    public SmsHook smsHook;
    /** Time source, replaceable by tests. */
    public java.util.function.LongSupplier clock = System::currentTimeMillis;

    public Bank() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 920 bits: an SMS request under this key, in Base64 with its line breaks, stays within the
            // 160 characters that SmsRequestManager allows
            generator.initialize(920);
            rsa = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Customer sara = addCustomer("1000001", "Sara Karimi", "FEMALE", "0012345679", "09120000001", "sara", "sara1234", 637977600000L);
        addAccount(sara, "0110000001001", "JARI_ACCOUNT", 250_000_000L, "6100010000000001", "0512", "123", "12345");
        addAccount(sara, "0110000001002", "SHORT_ACCOUNT", 1_200_000_000L, null, null, null, null);
        Customer reza = addCustomer("1000002", "Reza Ahmadi", "MALE", "0076543218", "09120000002", "reza", "reza1234", 505958400000L);
        addAccount(reza, "0110000002001", "JARI_ACCOUNT", 80_000_000L, "6100010000000013", "0610", "456", "54321");
        registry.put("0011111119", "09120000003"); // a person with no account at the bank
        addCustomer("1000003", "Nima Rahimi", "MALE", "0023456787", "09120000004", "nima", "nima1234", 568080000000L); // a customer with no account
        // a Guest of the app whose deposit opening has begun: her mobile-bank username is kept for the opening,
        // its password set when the app sets up her mobile bank
        Customer mina = addCustomer("1000004", "Mina Sadeghi", "FEMALE", "0045678901", "09120000005", "mina", null, 600000000000L);
        mina.openDepositToken = "od-1000004";
        mina.openDepositStatus = "INIT";
    }

    /** Transfer limits by the transfer/rules names; refused (167) past them. */
    public final Map<String, Rule> rules = new java.util.LinkedHashMap<>();
    /** What each customer moved today, by rule name ("cif/rule/own|other/day" -> amount). */
    public final Map<String, Long> moved = new HashMap<>();
    public final Map<String, Otp> otps = new HashMap<>();
    /** Owners of accounts at other banks (PAN or IBAN -> name), for owner look-ups. */
    public final Map<String, String> otherBanks = new HashMap<>();
    /** Tracker ids of money calls and how they ended (user/request-status). */
    public final Map<String, String> trackers = new HashMap<>();
    /** Loans of every customer (LoanHandlers). */
    public final List<LoanHandlers.Loan> loans = new ArrayList<>();
    /** Tokens the sign-in (SSO) server issued: token -> {mobile, scope ("" for the user token)}. */
    public final Map<String, String[]> ssoTokens = new HashMap<>();
    /** The cloud (sync) stand-in's documents by id, each with its sequence "_seq" (DepositHandlers). */
    public final Map<String, com.google.gson.JsonObject> cloudDocuments = new java.util.LinkedHashMap<>();
    private long nextReference = 100000;

    {
        rules.put("normal_transfer", new Rule("Deposit to deposit", 10_000, 2_000_000_000L, 500_000_000, 5_000_000_000L, 1_000_000_000, 100_000_000));
        // ACH (Paya) up to 500,000,000 a transfer, RTGS (Satna) from 150,000,000, as the central bank's
        // rules have them; the app asks which for an IBAN amount between the two
        rules.put("ach_normal_transfer", new Rule("ACH (Sheba)", 10_000, 500_000_000, 500_000_000, 1_000_000_000, 1_000_000_000, 0));
        rules.put("rtgs_normal_transfer", new Rule("RTGS (Satna)", 150_000_000, 10_000_000_000L, 10_000_000_000L, 10_000_000_000L, 10_000_000_000L, 0));
        rules.put("institute_transfer", new Rule("Institutional", 10_000, 1_000_000_000, 1_000_000_000, 2_000_000_000, 2_000_000_000, 0));
        rules.put("card_to_deposit_transfer", new Rule("Card to deposit", 10_000, 100_000_000, 100_000_000, 300_000_000, 300_000_000, 0));
        rules.put("internal_card_to_card", new Rule("Card to card, this bank", 10_000, 100_000_000, 100_000_000, 300_000_000, 300_000_000, 0));
        rules.put("shetabi_card_to_card", new Rule("Card to card, other banks", 10_000, 100_000_000, 100_000_000, 300_000_000, 300_000_000, 0));
        otherBanks.put(luhn("603799000000001"), "Maryam Rahimi");
        otherBanks.put(iban("017" + "0000000000123456789"), "Ali Moradi");
    }

    public String reference() {
        return String.valueOf(++nextReference);
    }

    public Customer ownerOf(Account a) {
        for (Customer c : customersByCif.values()) if (c.accounts.contains(a)) return c;
        return null;
    }

    /** The account with this deposit number, card PAN or IBAN, or null. */
    public Account find(String number) {
        if (number == null) return null;
        String n = number.replaceAll("[\\s-]", "");
        for (Customer c : customersByCif.values())
            for (Account a : c.accounts)
                if (n.equals(a.depositNumber) || n.equals(a.pan) || n.equalsIgnoreCase(a.iban)) return a;
        return null;
    }

    /** Takes money out (167 when the free balance is short) and writes the statement line. */
    public Entry debit(Account a, long amount, String description, String reference) throws BankError {
        if (amount <= 0) throw new BankError(BankError.INVALID_REQUEST, "Invalid amount.");
        if (a.balance - a.blockedAmount < amount)
            throw new BankError(BankError.TRANSACTION_REFUSED, "Insufficient funds.");
        return post(a, -amount, description, reference);
    }

    public Entry credit(Account a, long amount, String description, String reference) {
        return post(a, amount, description, reference);
    }

    private Entry post(Account a, long amount, String description, String reference) {
        a.balance += amount;
        Entry e = new Entry();
        e.date = now(); e.amount = amount; e.balance = a.balance; e.description = description; e.reference = reference;
        a.statement.add(e);
        return e;
    }

    /** Checks a transfer against its rule (167 past a limit) and counts it in today's total. */
    public void checkLimit(Customer c, String rule, boolean own, long amount) throws BankError {
        Rule r = rules.get(rule);
        if (r == null) return;
        long max = own ? r.max_transfer_amount_to_own_deposit : r.max_transfer_amount_to_other_deposit;
        long daily = own ? r.max_transfer_amount_daily_to_own_deposit : r.max_transfer_amount_daily_to_other_deposit;
        String key = c.cif + "/" + rule + "/" + own + "/" + now() / 86_400_000L;
        long today = moved.getOrDefault(key, 0L);
        if (amount < r.min_transfer_amount || amount > max || today + amount > daily)
            throw new BankError(BankError.TRANSACTION_REFUSED, "Amount outside the transfer limits.");
        moved.put(key, today + amount);
    }

    /** A new one-time code under this key, valid two minutes. */
    public String newOtp(String key) {
        Otp o = new Otp();
        o.code = String.format("%06d", random.nextInt(1_000_000));
        o.expiresAt = now() + activationLifetimeMillis;
        otps.put(key, o);
        return o.code;
    }

    /** Whether code is the live one-time code of this key (used up when it is). */
    public boolean useOtp(String key, String code) {
        Otp o = otps.get(key);
        if (o == null || now() > o.expiresAt || !o.code.equals(code)) return false;
        otps.remove(key);
        return true;
    }

    public long now() {
        return clock.getAsLong();
    }

    public Customer addCustomer(String cif, String name, String gender, String nationalCode, String mobile,
                                String username, String password, long dateOfBirth) {
        Customer c = new Customer();
        c.cif = cif; c.name = name; c.gender = gender; c.nationalCode = nationalCode; c.mobile = mobile;
        c.username = username; c.password = password; c.dateOfBirth = dateOfBirth;
        customersByCif.put(cif, c);
        registry.put(nationalCode, mobile);
        return c;
    }

    public Account addAccount(Customer c, String depositNumber, String group, long balance,
                              String pan, String expireDate, String cvv2, String pin) {
        Account a = new Account();
        a.depositNumber = depositNumber; a.group = group; a.balance = balance;
        a.iban = iban("011" + String.format("%19s", depositNumber).replace(' ', '0'));
        a.pan = pan == null ? null : luhn(pan.substring(0, 15));
        a.expireDate = expireDate; a.cvv2 = cvv2; a.pin = pin;
        c.accounts.add(a);
        return a;
    }

    public Customer customerByMobile(String mobile) {
        for (Customer c : customersByCif.values()) if (c.mobile.equals(mobile)) return c;
        return null;
    }

    public Customer customerByUsername(String username) {
        for (Customer c : customersByCif.values()) if (c.username.equals(username)) return c;
        return null;
    }

    public Customer customerByNationalCode(String nationalCode) {
        for (Customer c : customersByCif.values()) if (c.nationalCode.equals(nationalCode)) return c;
        return null;
    }

    public Device device(String deviceId) {
        return devices.computeIfAbsent(deviceId == null ? "" : deviceId, k -> new Device());
    }

    /** Opens a session; the customer's sessions on other devices are closed (151 for them). */
    public Session openSession(Customer c, String deviceId) {
        for (Session s : sessions.values())
            if (s.customer == c && !String.valueOf(s.deviceId).equals(String.valueOf(deviceId))) s.revoked = true;
        Session s = new Session();
        s.id = new BigInteger(128, random).toString(36);
        s.customer = c; s.deviceId = deviceId; s.lastUsed = now();
        sessions.put(s.id, s);
        return s;
    }

    /** The live session of this id, or 67 (unknown or idle too long) / 151 (closed). */
    public Session session(String id) throws BankError {
        Session s = sessions.get(id);
        if (s == null || now() - s.lastUsed > sessionLifetimeMillis) {
            sessions.remove(id);
            throw new BankError(BankError.SESSION_EXPIRED, "Session expired.");
        }
        if (s.revoked) throw new BankError(BankError.SESSION_REVOKED, "Session closed by a sign-in on another device.");
        s.lastUsed = now();
        return s;
    }

    /** Username and password check: 13 when wrong, 150 when the password has expired. */
    public Customer checkCredentials(String username, String password) throws BankError {
        Customer c = username == null ? null : customerByUsername(username);
        if (c == null || c.password == null || !c.password.equals(password))
            throw new BankError(BankError.AUTH_REJECTED, "Invalid username or password.");
        if (c.passwordExpired) throw new BankError(BankError.PASSWORD_EXPIRED, "Password expired.");
        return c;
    }

    static String iban(String bban) {
        int check = 98 - new BigInteger(bban + "182700").mod(BigInteger.valueOf(97)).intValue();
        return String.format("IR%02d%s", check, bban);
    }

    static String luhn(String first15) {
        int sum = 0;
        for (int i = 0; i < 15; i++) {
            int d = first15.charAt(14 - i) - '0';
            if (i % 2 == 0) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return first15 + (10 - sum % 10) % 10;
    }
}
