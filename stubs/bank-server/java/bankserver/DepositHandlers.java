// The bank-server stand-in: accounts, cards, balances and statements. Balances and statements read
// the accounts' state (every money call writes its statement line); card PIN change, dynamic PIN
// (card/otp, by SMS), hot card; password, username and second password changes; cloud credentials
// (the password AES-encrypted with the shared key) and the cloud's document store, which the app's
// replicator pushes to (sync/db/_bulk_docs) and pulls from (sync/db/_changes) with those credentials;
// the status of a money call by its tracker id; card issuance requests; the average balance page.
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static bankserver.BankServer.map;

public class DepositHandlers {
    private final BankServer server;
    private final Bank bank;
    /** Cloud (sync) credentials by cif, made on first ask. */
    private final Map<String, Map<String, Object>> cloud = new HashMap<>();
    /** The second (transfer) password by cif; the sign-in password until changed. */
    private final Map<String, String> secondPasswords = new HashMap<>();
    /** Card issuance requests: issue {issuance_id, status, pan, deposit_number} and status_info. */
    private final List<Map<String, Object>> issuances = new ArrayList<>();
    private final Map<Map<String, Object>, String> issuanceOwner = new HashMap<>();

    DepositHandlers(BankServer server) {
        this.server = server;
        this.bank = server.bank;
        server.route("deposit/group-statement", this::groupStatement);
        server.route("deposit/balance", this::depositBalance);
        server.route("deposit/statement", this::depositStatement);
        server.route("deposit/email-statement", this::emailStatement);
        server.route("card/balance", this::cardBalance);
        server.route("card/statement", this::cardStatement);
        server.route("card/change-pin", this::changePin);
        server.route("card/otp", this::cardOtp);
        server.route("card/hot-card-by-pin", this::hotCard);
        server.route("user/change-password", this::changePassword);
        server.route("user/change-username", this::changeUsername);
        server.route("deposit/change-second-password", this::changeSecondPassword);
        server.route("user/request-status", this::requestStatus);
        server.route("cloud/user-info", this::cloudInfo);
        server.route("get-information", this::cloudInfo);
        server.route("sync/db/_bulk_docs", this::syncPush);
        server.route("sync/db/_changes", this::syncChanges);
        server.route("user/issuance-card/list", this::issuanceList);
        server.route("user/issuance-card/status", this::issuanceStatus);
        server.route("calculate-average/v2/", this::averagePage);
        Bank.Account sara = bank.customersByCif.get("1000001").accounts.get(0);
        Map<String, Object> issue = map("issuance_id", 1, "status", 2, "pan", sara.pan, "deposit_number", sara.depositNumber);
        Map<String, Object> request = map("issue", issue, "status_info", map("message", "Card issued",
                "status_message", "ISSUED", "action_key", null));
        issuances.add(request);
        issuanceOwner.put(request, "1000001");
        // A transfer made before: from her short-term deposit to her current one, on both statements.
        Bank.Account shortTerm = bank.customersByCif.get("1000001").accounts.get(1);
        try {
            String ref = bank.reference();
            bank.debit(shortTerm, 15_000_000L, "Transfer to 0110000001001", ref);
            bank.credit(sara, 15_000_000L, "Transfer from 0110000001002", ref);
        } catch (BankError e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<>();
        if (e != null && e.isJsonArray())
            for (JsonElement x : (JsonArray) e)
                list.add(x.isJsonObject() ? BankServer.str(x.getAsJsonObject(), "deposit_number") : x.getAsString());
        return list;
    }

    static Long longOrNull(BankServer.Request r, String name) {
        String v = r.str(name);
        return v == null || v.isEmpty() ? null : Long.valueOf(v);
    }

    /** Statement lines from newest, within [from, to] when given (any value bounds), paged by offset/length. */
    static List<Map<String, Object>> lines(Bank.Account a, Long from, Long to, int offset, int length, String amountName) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = a.statement.size() - 1; i >= 0; i--) {
            Bank.Entry e = a.statement.get(i);
            if (from != null && e.date < from || to != null && e.date > to) continue;
            list.add(map("date", String.valueOf(e.date), "description", e.description, amountName, e.amount,
                    "balance", e.balance, "reference_number", e.reference));
        }
        int start = Math.min(Math.max(offset, 0), list.size());
        return list.subList(start, length > 0 ? Math.min(list.size(), start + length) : list.size());
    }

    /** balance_deposits / statement_deposits: deposit numbers; no balance_deposits = all of them. */
    Object groupStatement(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        List<String> wanted = strings(r.body.get("balance_deposits"));
        List<String> statements = strings(r.body.get("statement_deposits"));
        List<Map<String, Object>> balances = new ArrayList<>(), statementList = new ArrayList<>();
        for (Bank.Account a : s.customer.accounts) {
            if (wanted.isEmpty() || wanted.contains(a.depositNumber))
                balances.add(map("deposit_number", a.depositNumber, "balance", a.balance,
                        "blocked_amount", a.blockedAmount, "currency", a.currency));
            if (statements.contains(a.depositNumber))
                statementList.add(map("deposit_number", a.depositNumber,
                        "statements", lines(a, null, null, 0, 10, "transfer_amount")));
        }
        return map("session_id", s.id, "name", s.customer.name, "cif", s.customer.cif, "balance_list", balances,
                "statement_list", statementList);
    }

    Object depositBalance(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Bank.Account a = server.ownDeposit(s, r.required("deposit_number"));
        return map("session_id", s.id, "balance", a.balance, "blocked_amount", a.blockedAmount, "currency", a.currency);
    }

    Object depositStatement(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Bank.Account a = server.ownDeposit(s, r.required("deposit_number"));
        return map("session_id", s.id, "statements", lines(a, longOrNull(r, "from_date"), longOrNull(r, "to_date"),
                r.integer("offset", 0), r.integer("length", 0), "transfer_amount"));
    }

    /** Accepted for a valid to_email and an own deposit (there is no mail server to send it to). */
    Object emailStatement(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        server.ownDeposit(s, r.required("deposit_number"));
        if (!r.required("to_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw new BankError(BankError.INVALID_REQUEST, "Invalid e-mail address.");
        return map("session_id", s.id);
    }

    Object cardBalance(BankServer.Request r) throws BankError {
        Bank.Account a = server.card(r, r.required("pan"));
        return map("ledger_balance", a.balance - a.blockedAmount);
    }

    Object cardStatement(BankServer.Request r) throws BankError {
        Bank.Account a = server.card(r, r.required("pan"));
        return map("statements", lines(a, null, null, 0, 10, "amount"));
    }

    Object changePin(BankServer.Request r) throws BankError {
        String pan = r.required("pan");
        Bank.Account a = bank.find(pan);
        if (a == null || !pan.equals(a.pan)) throw new BankError(BankError.INVALID_REQUEST, "Card not issued by this bank.");
        if (!r.required("pin").equals(a.pin)) throw new BankError(BankError.AUTH_REJECTED, "Card PIN refused.");
        String newPin = r.required("new_pin");
        if (!newPin.matches("\\d{4,12}")) throw new BankError(BankError.INVALID_REQUEST, "Invalid new PIN.");
        a.pin = newPin;
        return map();
    }

    /** A dynamic PIN for the card, sent by SMS; the next card call must use it. */
    Object cardOtp(BankServer.Request r) throws BankError {
        String pan = r.required("pan");
        Bank.Account a = bank.find(pan);
        if (a == null || !pan.equals(a.pan)) throw new BankError(BankError.INVALID_REQUEST, "Card not issued by this bank.");
        String code = bank.newOtp("card/" + pan);
        r.sendSms("Dynamic PIN for card ..." + pan.substring(12) + " amount " + r.str("amount") + ": " + code);
        return map();
    }

    Object hotCard(BankServer.Request r) throws BankError {
        Bank.Account a = server.card(r, r.required("pan"));
        a.cardState = "BLOCKED"; // the card_state name that AccountCard.isBlocked reads (AccountCardState)
        return map();
    }

    Object changePassword(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        // Without the current password the bank asks for it (13): the app then asks the customer.
        if (!s.customer.password.equals(r.str("current_password")))
            throw new BankError(BankError.AUTH_REJECTED, "Current password refused.");
        s.customer.password = r.required("new_password");
        s.customer.passwordExpired = false;
        return map("session_id", s.id);
    }

    Object changeUsername(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        if (!r.required("current_username").equals(s.customer.username))
            throw new BankError(BankError.AUTH_REJECTED, "Current username refused.");
        String name = r.required("new_username");
        if (bank.customerByUsername(name) != null) throw new BankError(BankError.INVALID_REQUEST, "Username taken.");
        s.customer.username = name;
        return map("session_id", s.id);
    }

    Object changeSecondPassword(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        // The app signs the change with her sign-in password as the eauth ticket number (no current
        // password field); without it, or with another, the bank asks for it (13)
        if (!s.customer.password.equals(r.authStr("ticket_number")))
            throw new BankError(BankError.AUTH_REJECTED, "Sign-in password refused.");
        secondPasswords.put(s.customer.cif, r.required("new_password"));
        return map("session_id", s.id);
    }

    Object requestStatus(BankServer.Request r) throws BankError {
        return map("status", bank.trackers.getOrDefault(r.required("request_id"), "NOT_FOUND"));
    }

    Object cloudInfo(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Map<String, Object> c = cloud.computeIfAbsent(s.customer.cif, k -> map("username", "u" + k,
                "password", new BigInteger(80, bank.random).toString(36)));
        Map<String, Object> answer = new java.util.LinkedHashMap<>(c);
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(server.apiKey, "AES"));
            answer.put("password", java.util.Base64.getEncoder().encodeToString(cipher.doFinal(
                    ((String) c.get("password")).getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        answer.put("session_id", s.id);
        return answer;
    }

    /** The cloud username of the basic authentication; 13 unless it and its password are a customer's. */
    String cloudUser(BankServer.Request r) throws BankError {
        String header = String.valueOf(r.header("Authorization"));
        String[] credentials = header.startsWith("Basic ") ? new String(java.util.Base64.getDecoder().decode(header.substring(6)),
                java.nio.charset.StandardCharsets.UTF_8).split(":", 2) : new String[0];
        for (Map<String, Object> c : cloud.values())
            if (credentials.length == 2 && credentials[0].equals(c.get("username")) && credentials[1].equals(c.get("password")))
                return credentials[0];
        throw new BankError(BankError.AUTH_REJECTED, "Cloud credentials refused.");
    }

    /** Keeps the pushed documents {_id, _deleted, fields...} of the user's own ids, each with the next sequence. */
    Object syncPush(BankServer.Request r) throws BankError {
        String user = cloudUser(r);
        List<Map<String, Object>> results = new ArrayList<>();
        for (JsonElement e : r.body.getAsJsonArray("docs")) {
            com.google.gson.JsonObject doc = e.getAsJsonObject().deepCopy();
            String id = doc.remove("_id").getAsString();
            if (!id.startsWith(user)) throw new BankError(BankError.INVALID_REQUEST, "Document " + id + " is not the user's.");
            doc.addProperty("_seq", nextCloudSequence(bank));
            bank.cloudDocuments.put(id, doc);
            results.add(map("id", id, "rev", doc.get("_seq").getAsLong()));
        }
        return map("ok", true, "results", results);
    }

    /** The user's documents that changed after "since", with their fields. */
    Object syncChanges(BankServer.Request r) throws BankError {
        String user = cloudUser(r);
        long since = r.integer("since", 0), last = since;
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map.Entry<String, com.google.gson.JsonObject> e : bank.cloudDocuments.entrySet()) {
            long seq = e.getValue().get("_seq").getAsLong();
            if (!e.getKey().startsWith(user) || seq <= since) continue;
            boolean deleted = e.getValue().has("_deleted") && e.getValue().get("_deleted").getAsBoolean();
            results.add(map("seq", seq, "id", e.getKey(), "deleted", deleted, "doc", e.getValue()));
            last = Math.max(last, seq);
        }
        return map("results", results, "last_seq", last);
    }

    static long nextCloudSequence(Bank bank) {
        long seq = 0;
        for (com.google.gson.JsonObject doc : bank.cloudDocuments.values()) seq = Math.max(seq, doc.get("_seq").getAsLong());
        return seq + 1;
    }

    /**
     * The customer's other phone, on the same cloud, changes FIELD of her documents whose id holds
     * idPart (a number value when it is all digits); they go out as changed. Returns the documents
     * before the change, one a line; an error when no such document was pushed.
     */
    public static String changeCloudDocument(Bank bank, String idPart, String field, String value) {
        synchronized (bank) {
            StringBuilder before = new StringBuilder();
            for (Map.Entry<String, com.google.gson.JsonObject> e : bank.cloudDocuments.entrySet()) {
                if (!e.getKey().contains(idPart)) continue;
                before.append(e.getKey()).append(' ').append(e.getValue()).append('\n');
                if (value.matches("-?[0-9]+")) e.getValue().addProperty(field, Long.parseLong(value));
                else e.getValue().addProperty(field, value);
                e.getValue().addProperty("_seq", nextCloudSequence(bank));
            }
            if (before.length() == 0) throw new IllegalStateException("no pushed cloud document whose id holds " + idPart);
            return before.toString();
        }
    }

    /**
     * The average balance page (calculate_average_ip + v2/), posted by the app's web view as JSON
     * {accounts: [{deposit, card}], currency, session}: each of the session's own deposits with its
     * balance averaged over the last 30 days, by the time that each balance stood.
     */
    Object averagePage(BankServer.Request r) throws BankError {
        Bank.Session s = bank.session(r.required("session"));
        long to = bank.now(), from = to - 30L * 86_400_000L;
        Map<String, Object> lines = new java.util.LinkedHashMap<>();
        for (JsonElement e : r.body.getAsJsonArray("accounts")) {
            String deposit = BankServer.str(e.getAsJsonObject(), "deposit");
            if (lines.containsKey(deposit)) continue;
            Bank.Account a = server.ownDeposit(s, deposit);
            long sum = 0, end = to, balance = a.balance;
            for (int i = a.statement.size() - 1; i >= 0 && end > from; i--) {
                Bank.Entry x = a.statement.get(i);
                long start = Math.max(x.date, from);
                if (start < end) {
                    sum += balance * ((end - start) / 1000); // by the second: no overflow
                    end = start;
                }
                balance = x.balance - x.amount;
            }
            sum += balance * ((end - from) / 1000);
            lines.put(deposit, String.format(java.util.Locale.ROOT, "%,d %s", sum / ((to - from) / 1000), r.str("currency")));
        }
        return new BankServer.Page("Average balance, last 30 days", lines);
    }

    Object issuanceList(BankServer.Request r) throws BankError {
        Bank.Session s = server.deviceSession(r);
        boolean open = "true".equals(r.str("openIssue"));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> i : issuances)
            if (s.customer.cif.equals(issuanceOwner.get(i)) && (!open || !"ISSUED".equals(((Map<?, ?>) i.get("status_info")).get("status_message"))))
                mine.add(i);
        int offset = r.integer("offset", 0), length = r.integer("length", mine.size());
        int from = Math.min(offset, mine.size());
        return map("offset", offset, "length", length, "data", mine.subList(from, Math.min(mine.size(), from + length)));
    }

    Object issuanceStatus(BankServer.Request r) throws BankError {
        for (Map<String, Object> i : issuances)
            if (String.valueOf(((Map<?, ?>) i.get("issue")).get("issuance_id")).equals(r.required("issuanceId"))) return i;
        throw new BankError(BankError.INVALID_REQUEST, "No such issuance.");
    }
}
