// The bank-server stand-in: the "user" service area. Start-up and sign-in: server public key, key
// exchange, agreement, national-code check, registration with an SMS activation code, activation,
// login, and the customer's deposits and cards (user/card-deposit).
// Field names: the app's request/response models (network/request, network/response, BaseResponse).
package bankserver;

import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import static bankserver.BankServer.map;

public class UserHandlers {
    private final BankServer server;
    private final Bank bank;

    UserHandlers(BankServer server) {
        this.server = server;
        this.bank = server.bank;
        server.route("user/public-key", this::publicKey);
        server.route("user/security", this::exchangeKey);
        server.route("direct-gateway/security", this::exchangeKey);
        server.route("user/agreement", this::agree);
        server.route("user/check-national-code", this::checkNationalCode);
        server.route("v2/user/register", this::register);
        server.route("user/register", this::register);         // RegisterApi.register (path proposed)
        server.route("v2/user/activate", this::activate);
        server.route("user/activate", this::activate);         // RegisterService.activate (path proposed)
        server.route("user/login", this::login);
        server.route("v2/user/login", this::login);
        server.route("user/card-deposit", this::cardDeposit);
    }

    String publicKeyText() {
        return Base64.getEncoder().encodeToString(bank.rsa.getPublic().getEncoded());
    }

    Object publicKey(BankServer.Request r) {
        return map("key", publicKeyText());
    }

    /** enc_body = Base64(RSA/ECB/NoPadding(server public key, {"symmetricKey":"..."})). */
    Object exchangeKey(BankServer.Request r) throws BankError {
        String symmetricKey;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, bank.rsa.getPrivate());
            byte[] raw = cipher.doFinal(Base64.getMimeDecoder().decode(r.required("enc_body")));
            int start = 0;
            while (start < raw.length && raw[start] == 0) start++;
            String json = new String(raw, start, raw.length - start, StandardCharsets.UTF_8);
            symmetricKey = BankServer.str(JsonParser.parseString(json).getAsJsonObject(), "symmetricKey");
        } catch (BankError e) {
            throw e;
        } catch (Exception e) {
            symmetricKey = null;
        }
        if (symmetricKey == null || symmetricKey.isEmpty())
            throw new BankError(BankError.INVALID_REQUEST, "Key exchange body unreadable.");
        bank.device(r.deviceId).symmetricKey = symmetricKey;
        return map();
    }

    Object agree(BankServer.Request r) throws BankError {
        String version = r.str("version");
        try {
            bank.device(r.deviceId).agreementVersion = version == null ? 0 : Integer.parseInt(version);
        } catch (NumberFormatException e) {
            throw new BankError(BankError.INVALID_REQUEST, "Invalid agreement version.");
        }
        return map();
    }

    /** have_account: a customer with accounts; is_connected: the national code owns this mobile. */
    Object checkNationalCode(BankServer.Request r) throws BankError {
        String nationalCode = r.required("national_code");
        String mobile = r.required("mobile");
        Bank.Customer c = bank.customerByNationalCode(nationalCode);
        return map("have_account", c != null && !c.accounts.isEmpty(),
                "is_connected", mobile.equals(bank.registry.get(nationalCode)));
    }

    /** Sends a 5-digit activation code by SMS to the mobile. */
    Object register(BankServer.Request r) throws BankError {
        String mobile = r.required("mobile");
        if (!mobile.matches("09\\d{9}")) throw new BankError(BankError.INVALID_REQUEST, "Invalid mobile number.");
        String nationalCode = r.str("national_code");
        if (nationalCode != null && !mobile.equals(bank.registry.get(nationalCode)))
            throw new BankError(BankError.INVALID_REQUEST, "The mobile number does not belong to this national code.");
        Bank.PendingActivation p = new Bank.PendingActivation();
        p.code = String.format("%05d", bank.random.nextInt(100000));
        p.device = r.str("device");
        p.nationalCode = nationalCode;
        p.expiresAt = bank.now() + bank.activationLifetimeMillis;
        bank.activations.put(mobile, p);
        r.sendSms("Mobile bank verification code: " + p.code);
        return map();
    }

    Object activate(BankServer.Request r) throws BankError {
        String mobile = r.required("mobile");
        String code = r.required("code");
        Bank.PendingActivation p = bank.activations.get(mobile);
        if (p == null || bank.now() > p.expiresAt) {
            bank.activations.remove(mobile);
            throw new BankError(BankError.ACTIVATION_CODE, "Activation code expired; request a new one.");
        }
        if (!p.code.equals(code)) {
            if (++p.attempts >= 5) bank.activations.remove(mobile);
            throw new BankError(BankError.ACTIVATION_CODE, "Invalid activation code.");
        }
        bank.activations.remove(mobile);
        String nationalCode = r.str("national_code") != null ? r.str("national_code") : p.nationalCode;
        Bank.Customer c = bank.customerByMobile(mobile);
        if (c == null || (nationalCode != null && !nationalCode.isEmpty() && !nationalCode.equals(c.nationalCode)))
            return map("error_code", 404, "error_message", "Not Registered.", "public_key", publicKeyText());
        Bank.Session s = bank.openSession(c, r.deviceId != null ? r.deviceId : r.str("device"));
        Map<String, Object> answer = map("session_id", s.id, "name", c.name, "gender", c.gender, "date_of_birth", c.dateOfBirth,
                "cif", c.cif, "last_request_id", c.lastRequestId, "related_deposits", relatedDeposits(c),
                "public_key", publicKeyText(), "open_deposit_token", c.openDepositToken, "open_deposit_status", c.openDepositStatus);
        OpenDepositHandlers.handedOut(c);
        return answer;
    }

    /**
     * eauth username/password; without a password, a live session_id of that username (a page's own
     * log-in under the sign-in) keeps its session. mobile_number, when sent, must be the customer's.
     */
    Object login(BankServer.Request r) throws BankError {
        Bank.Session live = r.authStr("password") == null && r.authStr("session_id") != null ? bank.session(r.authStr("session_id")) : null;
        if (live != null && !live.customer.username.equals(r.authStr("username")))
            throw new BankError(BankError.AUTH_REJECTED, "Invalid username or password.");
        Bank.Customer c = live != null ? live.customer : bank.checkCredentials(r.authStr("username"), r.authStr("password"));
        String mobile = r.str("mobile_number");
        if (mobile != null && !mobile.isEmpty() && !lastTen(mobile).equals(lastTen(c.mobile)))
            throw new BankError(BankError.AUTH_REJECTED, "This user is not registered on this mobile number.");
        Bank.Session s = live != null ? live : bank.openSession(c, r.deviceId);
        return map("session_id", s.id, "name", c.name, "gender", c.gender, "cif", c.cif,
                "jw_token", new BigInteger(160, bank.random).toString(36));
    }

    Object cardDeposit(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        return map("session_id", s.id, "related_deposits", relatedDeposits(s.customer));
    }

    static List<Map<String, Object>> relatedDeposits(Bank.Customer c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bank.Account a : c.accounts)
            list.add(map("deposit_number", a.depositNumber, "iban", a.iban, "group", a.group,
                    "balance", a.balance, "currency", a.currency, "multi_signature", a.multiSignature,
                    "pan", a.pan, "expire_date", expireMillis(a.expireDate), "card_state", a.pan == null ? null : a.cardState));
        return list;
    }

    /**
     * A card's expiry as the list sends it: milliseconds of a day in that Persian month (AccountCard
     * keeps the YYMM that getExpireDate4digitFromMs makes of it, and sends that YYMM back as exp_date,
     * which is the form kept here).
     */
    static String expireMillis(String yymm) {
        if (yymm == null) return null;
        int yy = Integer.parseInt(yymm.substring(0, 2));
        com.sahandrc.calendar.PersianCalendar c = new com.sahandrc.calendar.PersianCalendar();
        c.setPersianDate((yy > 50 ? 1300 : 1400) + yy, Integer.parseInt(yymm.substring(2, 4)), 15);
        return String.valueOf(c.getTimeInMillis());
    }

    private static String lastTen(String mobile) {
        String digits = mobile.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }
}
