// The bank-server stand-in: the sign-in (SSO) server, https://sso.example/sso/ (camelCase JSON as
// the app's SSOApiModels). A user token for a mobile (loginOrRegister, or a mobile proved by an SMS
// code: declare + validate), then a token per scope for the holder of a user token. Errors are
// non-2xx {"errorCode":"..","errorMessages":[..],"displayMessage":".."}; "198" = wrong code.
package bankserver;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static bankserver.BankServer.map;

public class SsoHandlers {
    private final Bank bank;
    /** Pending mobile validations: mobile -> {code id, code, device}. */
    private final Map<String, String[]> declared = new HashMap<>();
    private int nextCodeId = 1;

    SsoHandlers(BankServer server) {
        this.bank = server.bank;
        server.route("sso/user/loginOrRegister", this::loginOrRegister);
        for (String scope : new String[]{"transaction", "club", "gift", "sabzpardaz", "subscription", "bankette"})
            server.route("sso/token/" + scope, r -> scopeToken(r, scope));
        server.route("sso/mobile/declare", this::declare);
        server.route("sso/mobile/validate", this::validate);
    }

    static BankServer.Reply error(int status, String code, String message) {
        return new BankServer.Reply(status, map("errorCode", code, "errorMessages", List.of(message), "displayMessage", message));
    }

    private String issue(String mobile, String scope) {
        String token = new BigInteger(160, bank.random).toString(36);
        bank.ssoTokens.put(token, new String[]{mobile, scope});
        return token;
    }

    Object loginOrRegister(BankServer.Request r) {
        String mobile = r.str("mobileNumber") == null ? null : r.str("mobileNumber").replaceFirst("^\\+98", "0");
        if (mobile == null || !mobile.matches("0?9\\d{9}")) return error(400, "100", "Invalid mobile number.");
        return map("token", issue(mobile, ""));
    }

    Object scopeToken(BankServer.Request r, String scope) {
        String auth = r.header("Authorization");
        String[] holder = auth == null ? null : bank.ssoTokens.get(auth.replaceFirst("^Bearer\\s+", ""));
        if (holder == null || !holder[1].isEmpty()) return error(401, "401", "Invalid user token.");
        return map("token", issue(holder[0], scope));
    }

    Object declare(BankServer.Request r) {
        String mobile = r.str("mobileNumber");
        if (mobile == null || !mobile.matches("0?9\\d{9}")) return error(400, "100", "Invalid mobile number.");
        String code = String.format("%05d", bank.random.nextInt(100000));
        int id = nextCodeId++;
        declared.put(mobile, new String[]{String.valueOf(id), code, r.header("DeviceId")});
        r.sendSms("Sign-in verification code: " + code);
        return map("mobileValidationCodeId", id, "operationStatus", 1);
    }

    Object validate(BankServer.Request r) {
        String mobile = r.str("mobileNumber");
        String[] d = mobile == null ? null : declared.get(mobile);
        if (d == null || !d[1].equals(r.str("validationCode"))) return error(400, "198", "Invalid validation code.");
        declared.remove(mobile);
        return map("token", issue(mobile, ""), "operationStatus", 1);
    }
}
