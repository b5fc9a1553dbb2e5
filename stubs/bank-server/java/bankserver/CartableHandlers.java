// The bank-server stand-in: the cartable (kartabl) of multi-signature deposits. A transfer from such
// a deposit waits as an item until as many signers as the deposit needs approve it in the cartable
// (one denial ends it); then a signer executes it and the money moves. cartable/* and kartabl/* are two views of the same items.
package bankserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static bankserver.BankServer.map;

public class CartableHandlers {
    static class Item {
        String id, kind, source, destination, sourceComment, destinationComment, description, status = "WAITING_OR_CREATED", reference, creator, executor, executeNote;
        long amount, created, expires, changed;
        final Map<String, String[]> actions = new LinkedHashMap<>(); // cif -> {action, date, note}
    }

    private final BankServer server;
    private final Bank bank;
    /** Signers (cifs) of each multi-signature deposit. */
    private final Map<String, List<String>> signers = new LinkedHashMap<>();
    /** Approvals each multi-signature deposit needs. */
    private final Map<String, Integer> approvals = new LinkedHashMap<>();
    private final List<Item> items = new ArrayList<>();

    CartableHandlers(BankServer server) {
        this.server = server;
        this.bank = server.bank;
        server.route("cartable/normal-transfer", r -> create(r, "NORMAL", "source_deposit", "destination_deposit"));
        server.route("cartable/ach-normal-transfer", r -> create(r, "ACH", "source_deposit_number", "iban_number"));
        server.route("cartable/rtgs-normal-transfer", r -> create(r, "RTGS", "source_deposit_number", "destination_iban_number"));
        server.route("cartable/list", this::list);
        server.route("cartable/approve", r -> bean(approve(r, "cartable_id"), server.authenticate(r)));
        server.route("cartable/cancel", r -> bean(cancel(r, "cartable_id"), server.authenticate(r)));
        server.route("cartable/execute", r -> bean(execute(r, "cartable_id"), server.authenticate(r)));
        server.route("kartabl/list", this::kartablList);
        server.route("kartabl/commands", this::commands);
        server.route("kartabl/approve", r -> kartabl(approve(r, "kartabl_id")));
        server.route("kartabl/cancel", r -> kartabl(cancel(r, "kartabl_id")));
        server.route("kartabl/execute", r -> kartabl(execute(r, "kartabl_id")));
        Bank.Account joint = bank.find("0110000001002");
        joint.multiSignature = true;
        signers.put(joint.depositNumber, Arrays.asList("1000001", "1000002"));
        approvals.put(joint.depositNumber, 1);
    }

    private boolean signer(Bank.Session s, String deposit) {
        return signers.getOrDefault(deposit, List.of()).contains(s.customer.cif);
    }

    Object create(BankServer.Request r, String kind, String sourceField, String destinationField) throws BankError {
        Bank.Session s = server.authenticate(r);
        Item i = new Item();
        i.source = r.required(sourceField);
        if (!signer(s, i.source)) throw new BankError(BankError.INVALID_REQUEST, "Not a multi-signature deposit of the customer.");
        i.destination = r.required(destinationField).replaceAll("\\s", "");
        if (bank.find(i.destination) == null && !TransferHandlers.validAtOtherBank(i.destination.toUpperCase()))
            throw new BankError(BankError.INVALID_REQUEST, "Invalid destination.");
        i.id = bank.reference(); i.kind = kind; i.amount = r.num("amount"); i.creator = s.customer.cif;
        i.sourceComment = r.str("source_comment"); i.destinationComment = r.str("destination_comment");
        i.description = r.str("description") != null ? r.str("description") : r.str("transfer_description");
        i.created = i.changed = bank.now(); i.expires = i.created + 7L * 86_400_000L;
        items.add(i);
        server.track(r, "DONE");
        return bean(i, s);
    }

    private Item item(Bank.Session s, String id) throws BankError {
        for (Item i : items)
            if (i.id.equals(id) && signer(s, i.source)) {
                if (i.expires < bank.now() && i.status.equals("WAITING_OR_CREATED")) i.status = "EXPIRED";
                return i;
            }
        throw new BankError(BankError.INVALID_REQUEST, "No such cartable item.");
    }

    private boolean approvable(Item i, Bank.Session s) {
        return i.status.equals("WAITING_OR_CREATED") && !i.actions.containsKey(s.customer.cif);
    }

    private boolean cancellable(Item i) {
        return i.status.equals("WAITING_OR_CREATED") || i.status.equals("APPROVED");
    }

    Item approve(BankServer.Request r, String idField) throws BankError {
        Bank.Session s = server.authenticate(r);
        Item i = item(s, r.required(idField));
        if (!approvable(i, s)) throw new BankError(BankError.TRANSACTION_REFUSED, "Item cannot be approved by this signer.");
        boolean deny = r.str("action") != null && r.str("action").toUpperCase().startsWith("DEN");
        i.actions.put(s.customer.cif, new String[]{deny ? "DENY" : "APPROVE", String.valueOf(bank.now()), r.str("note")});
        if (deny) i.status = "DENIED";
        else if (i.actions.size() == approvals.get(i.source)) i.status = "APPROVED";
        i.changed = bank.now();
        return i;
    }

    Item cancel(BankServer.Request r, String idField) throws BankError {
        Bank.Session s = server.authenticate(r);
        Item i = item(s, r.required(idField));
        if (!cancellable(i)) throw new BankError(BankError.TRANSACTION_REFUSED, "Item cannot be cancelled.");
        i.status = "CANCELLED";
        i.changed = bank.now();
        return i;
    }

    /** Moves the money of an approved item; short funds leave it UNSUCCESSFUL (167). */
    Item execute(BankServer.Request r, String idField) throws BankError {
        Bank.Session s = server.authenticate(r);
        Item i = item(s, r.required(idField));
        if (!i.status.equals("APPROVED")) throw new BankError(BankError.TRANSACTION_REFUSED, "Item is not approved.");
        i.changed = bank.now();
        i.executor = s.customer.cif; i.executeNote = r.str("note");
        i.reference = bank.reference();
        try {
            bank.debit(bank.find(i.source), i.amount, i.kind + " transfer to " + i.destination, i.reference);
        } catch (BankError e) {
            i.status = "UNSUCCESSFUL";
            throw e;
        }
        Bank.Account to = bank.find(i.destination);
        if (to != null) bank.credit(to, i.amount, i.kind + " transfer from " + i.source, i.reference);
        i.status = "SUCCESSFUL";
        return i;
    }

    Map<String, Object> bean(Item i, Bank.Session s) {
        // The creator, each signer as an approver, and once it ran, the executor (Role, Action).
        List<Map<String, Object>> users = new ArrayList<>();
        users.add(map("name", bank.customersByCif.get(i.creator).name, "role", "CREATOR", "last_action", "CREATE",
                "last_action_date", i.created, "last_action_note", i.description));
        for (String cif : signers.get(i.source)) {
            String[] a = i.actions.get(cif);
            users.add(map("name", bank.customersByCif.get(cif).name, "role", "APPROVER",
                    "last_action", a == null ? "NO_ACTION" : a[0], "last_action_date", a == null ? null : Long.valueOf(a[1]),
                    "last_action_note", a == null ? null : a[2]));
        }
        if (i.executor != null)
            users.add(map("name", bank.customersByCif.get(i.executor).name, "role", "EXECUTOR", "last_action", "EXECUTE",
                    "last_action_date", i.changed, "last_action_note", i.executeNote));
        return map("session_id", s.id, "cartable_id", i.id, "amount", i.amount, "source_deposit", i.source,
                "source_comment", i.sourceComment, "description", i.description, "expiration_date", i.expires, "status", i.status,
                "cartable_detail_bean", map("service_detail_bean", map("destination_deposit", i.destination,
                        "destination_comment", i.destinationComment), "cartabl_user_been", users,
                        "approvable", approvable(i, s), "executable", i.status.equals("APPROVED"), "cancellable", cancellable(i)));
    }

    Object list(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        List<String> statuses = DepositHandlers.strings(r.body.get("statuses"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int n = items.size() - 1; n >= 0; n--) {
            Item i = items.get(n);
            if (signer(s, i.source) && (statuses.isEmpty() || statuses.contains(item(s, i.id).status))) list.add(bean(i, s));
        }
        int from = Math.min(r.integer("offset", 0), list.size());
        int length = r.integer("length", 0);
        return map("session_id", s.id, "cartables", list.subList(from, length > 0 ? Math.min(list.size(), from + length) : list.size()),
                "error_occurred", false);
    }

    Map<String, Object> kartabl(Item i) {
        return map("amount", i.amount, "creation_date", i.created, "currency", "IRR", "expiration_date", i.expires,
                "kartabl_id", i.id, "last_status_change_date", i.changed, "service_name", i.kind, "source_deposit", i.source,
                "status", i.status, "description", i.description, "reference_id", i.reference);
    }

    Object kartablList(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int n = items.size() - 1; n >= 0; n--) {
            Item i = items.get(n);
            if (signer(s, i.source) && (r.str("kartabl_id") == null || i.id.equals(r.str("kartabl_id")))
                    && (r.str("reference_id") == null || r.str("reference_id").equals(i.reference)))
                list.add(kartabl(item(s, i.id)));
        }
        int from = Math.min(r.integer("offset", 0), list.size());
        int length = r.integer("length", 0);
        return map("session_id", s.id, "kartabl_beans", list.subList(from, length > 0 ? Math.min(list.size(), from + length) : list.size()),
                "total_records", list.size());
    }

    Object commands(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Item i = item(s, r.required("kartabl_id"));
        return map("session_id", s.id, "approvable", approvable(i, s), "cancellable", cancellable(i), "editable", false,
                "executable", i.status.equals("APPROVED"));
    }
}
