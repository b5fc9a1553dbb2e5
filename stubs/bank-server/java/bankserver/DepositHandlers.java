// The bank-server stand-in: the "deposit" service area. For now the group balance call that
// EnterPasswordActivity signs in with (EmailStatementService.getDepositStatement with a
// GroupDepositStatementRequest; the interface is missing, the path is proposed here).
package bankserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static bankserver.BankServer.map;

public class DepositHandlers {
    private final BankServer server;

    DepositHandlers(BankServer server) {
        this.server = server;
        server.route("deposit/group-statement", this::groupStatement);
    }

    /** balance_deposits: deposit numbers (or objects with deposit_number); none sent = all of them. */
    Object groupStatement(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        List<String> wanted = new ArrayList<>();
        JsonElement asked = r.body.get("balance_deposits");
        if (asked != null && asked.isJsonArray())
            for (JsonElement e : (JsonArray) asked)
                wanted.add(e.isJsonObject() ? BankServer.str(e.getAsJsonObject(), "deposit_number") : e.getAsString());
        List<Map<String, Object>> balances = new ArrayList<>();
        for (Bank.Account a : s.customer.accounts)
            if (wanted.isEmpty() || wanted.contains(a.depositNumber))
                balances.add(map("deposit_number", a.depositNumber, "balance", a.balance,
                        "blocked_amount", a.blockedAmount, "currency", a.currency));
        return map("session_id", s.id, "name", s.customer.name, "cif", s.customer.cif, "balance_list", balances);
    }
}
