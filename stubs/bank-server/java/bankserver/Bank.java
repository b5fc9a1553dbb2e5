// The bank-server stand-in: the bank's state, in memory, shared by every handler. Customers with
// their deposits and cards, the national-code registry (which mobile belongs to whom), sessions
// that expire, pending activation codes, and what each device has sent (symmetric key, agreement).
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
    }

    /** A deposit and the card issued on it (pan null when it has none). */
    public static class Account {
        public String depositNumber, iban, group = "JARI_ACCOUNT", currency = "IRR";
        public long balance, blockedAmount;
        public boolean multiSignature;
        public String pan, expireDate, cvv2, pin, cardState = "OK";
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
            generator.initialize(1024);
            rsa = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        Customer sara = addCustomer("1000001", "Sara Karimi", "FEMALE", "0012345679", "09120000001", "sara", "sara1234", 637977600000L);
        addAccount(sara, "0110000001001", "JARI_ACCOUNT", 250_000_000L, "6100010000000001", "0512", "123", "1234");
        addAccount(sara, "0110000001002", "SHORT_ACCOUNT", 1_200_000_000L, null, null, null, null);
        Customer reza = addCustomer("1000002", "Reza Ahmadi", "MALE", "0076543218", "09120000002", "reza", "reza1234", 505958400000L);
        addAccount(reza, "0110000002001", "JARI_ACCOUNT", 80_000_000L, "6100010000000002", "0610", "456", "4321");
        registry.put("0011111119", "09120000003"); // a person with no account at the bank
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
        if (c == null || !c.password.equals(password))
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
