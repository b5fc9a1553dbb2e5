// The bank-server stand-in: transfers. Owner look-up; card to card / deposit, deposit to deposit,
// ACH (Sheba, to an IBAN; cancellable while it waits for the clearing cycle), RTGS, institutional;
// limits from Bank.rules (transfer/rules), a ticket (deposit/ticket, by SMS) for large transfers
// to others' deposits; transfer reasons and institutions. Money leaves the source and, when the
// destination is at this bank, reaches it; other banks' accounts are only debited from here.
package bankserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static bankserver.BankServer.map;

public class TransferHandlers {
    /** An ACH transfer as deposit/auto-transfer-list lists it. */
    static class Ach {
        String referenceId, iban, status, cif, source;
        long amount, issueDate;
    }

    private final BankServer server;
    private final Bank bank;
    private final List<Ach> achs = new ArrayList<>();
    /** Institutions: id -> {title, the institution's deposit}. */
    private final Map<String, Object[]> institutions = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> reasons = new LinkedHashMap<>();

    TransferHandlers(BankServer server) {
        this.server = server;
        this.bank = server.bank;
        server.route("public/owner", this::owner);
        server.route("card/transfer", this::cardTransfer);
        server.route("deposit/normal-transfer", this::normalTransfer);
        server.route("deposit/ach-normal-transfer", this::achTransfer);
        server.route("deposit/rtgs-normal-transfer", this::rtgsTransfer);
        server.route("deposit/institutional-transfer", this::institutionalTransfer);
        server.route("deposit/cancel-ach-transfer", this::cancelAch);
        server.route("deposit/auto-transfer-list", this::achList);
        server.route("deposit/auto-transfer", this::autoTransfer);
        server.route("deposit/auto-ach-transfer", this::autoAchTransfer);
        server.route("deposit/ticket", this::ticket);
        server.route("transfer/rules", r -> bank.rules);
        server.route("transfer/reasons", this::reasons);
        server.route("public/institute-list", this::institutes);
        Bank.Customer city = bank.addCustomer("9000001", "Tehran Municipality", null, "0000000001", "02100000001",
                "inst-9000001", bank.reference() + bank.random.nextLong(), 0);
        Bank.Customer tax = bank.addCustomer("9000002", "National Tax Administration", null, "0000000002", "02100000002",
                "inst-9000002", bank.reference() + bank.random.nextLong(), 0);
        institutions.put("1", new Object[]{city.name, bank.addAccount(city, "0119000001001", "JARI_ACCOUNT", 0, null, null, null, null)});
        institutions.put("2", new Object[]{tax.name, bank.addAccount(tax, "0119000002001", "JARI_ACCOUNT", 0, null, null, null, null)});
        String[][] codes = {{"1", "Family expenses"}, {"2", "Rent"}, {"3", "Purchase of goods"}, {"4", "Salary"},
                {"5", "Loan repayment"}, {"6", "Investment"}, {"7", "Other"}};
        for (String type : new String[]{"ACH", "RTGS", "NORMAL"}) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] c : codes) list.add(map("code", c[0], "description", c[1]));
            reasons.put(type, list);
        }
    }

    /** The name on a deposit, card, IBAN (this bank or the known other-bank ones) or loan. */
    Object owner(BankServer.Request r) throws BankError {
        String number = r.required("number").replaceAll("[\\s-]", "");
        if ("LOAN".equalsIgnoreCase(r.str("type")))
            for (LoanHandlers.Loan l : bank.loans)
                if (l.number.equals(number)) return map("name", bank.customersByCif.get(l.cif).name);
        if (number.toUpperCase().matches("IR\\d{24}") && !Bank.iban(number.substring(4)).equalsIgnoreCase(number))
            throw new BankError(BankError.INVALID_REQUEST, "Invalid IBAN: wrong check digits.");
        Bank.Account a = bank.find(number);
        String name = a != null ? bank.ownerOf(a).name : bank.otherBanks.get(number.toUpperCase());
        if (name == null) throw new BankError(BankError.INVALID_REQUEST, "Owner not found.");
        return map("name", name);
    }

    /** Sends amount from source to destination (this bank's account, or an other bank's card/IBAN). */
    private Bank.Entry move(Bank.Account source, String destination, long amount, String what, String reference) throws BankError {
        Bank.Account to = bank.find(destination);
        if (to == null && bank.otherBanks.get(destination.toUpperCase()) == null && !validAtOtherBank(destination))
            throw new BankError(BankError.INVALID_REQUEST, "Invalid destination.");
        if (to == source) throw new BankError(BankError.INVALID_REQUEST, "Source and destination are the same.");
        Bank.Entry e = bank.debit(source, amount, what + " to " + destination, reference);
        if (to != null) bank.credit(to, amount, what + " from " + (source.pan != null && what.startsWith("Card") ? source.pan : source.depositNumber), reference);
        return e;
    }

    /** A 16-digit card number with a right Luhn digit, or an IR IBAN with a right check. */
    static boolean validAtOtherBank(String n) {
        if (n.matches("\\d{16}")) return Bank.luhn(n.substring(0, 15)).equals(n);
        return validIban(n);
    }

    /** An IR IBAN with a right check. */
    static boolean validIban(String n) {
        return n.toUpperCase().matches("IR\\d{24}") && Bank.iban(n.substring(4)).equalsIgnoreCase(n);
    }

    private boolean own(Bank.Customer c, String destination) {
        Bank.Account to = bank.find(destination);
        return to != null && c.accounts.contains(to);
    }

    Object cardTransfer(BankServer.Request r) throws BankError {
        Bank.Account card = server.card(r, r.required("pan"));
        String destination = r.required("destination").replaceAll("[\\s-]", "");
        long amount = r.num("amount");
        Bank.Account to = bank.find(destination);
        String rule = to == null ? "shetabi_card_to_card" : destination.equals(to.pan) ? "internal_card_to_card" : "card_to_deposit_transfer";
        bank.checkLimit(bank.ownerOf(card), rule, own(bank.ownerOf(card), destination), amount);
        String reference = bank.reference();
        move(card, destination, amount, "Card transfer", reference);
        server.track(r, "DONE");
        return map("ledger_balance", card.balance - card.blockedAmount, "switch_response_rpn", reference);
    }

    /** Deposit source of the signed-in customer, with the free balance for the amount (else 167), within limits and, when needed, with the ticket. */
    private Bank.Account source(BankServer.Request r, Bank.Session s, String depositField, String rule, String destination, long amount) throws BankError {
        Bank.Account a = server.ownDeposit(s, r.required(depositField));
        boolean own = own(s.customer, destination);
        if (a.balance - a.blockedAmount < amount) throw new BankError(BankError.TRANSACTION_REFUSED, "Insufficient funds.");
        Bank.Rule limits = bank.rules.get(rule);
        if (!own && limits.min_ticket_amount > 0 && amount >= limits.min_ticket_amount
                && !bank.useOtp("ticket/" + s.customer.cif, r.authStr("ticket_number")))
            throw new BankError(BankError.OTP_REJECTED, "Transfer ticket required or refused.");
        bank.checkLimit(s.customer, rule, own, amount);
        return a;
    }

    Object normalTransfer(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        String destination = r.required("destination_deposit");
        if (bank.find(destination) == null) throw new BankError(BankError.INVALID_REQUEST, "Destination deposit not found.");
        long amount = r.num("amount");
        Bank.Account a = source(r, s, "source_deposit", "normal_transfer", destination, amount);
        String reference = bank.reference();
        move(a, destination, amount, "Transfer", reference);
        server.track(r, "DONE");
        return map("session_id", s.id, "balance", a.balance, "serial_number", reference);
    }

    /**
     * A standing transfer (an automatic calendar event): from the customer's own deposit, a number
     * of times, to a deposit of this bank; registered here, its serial number answered.
     */
    Object autoTransfer(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Bank.Account to = bank.find(r.required("destination_deposit_number").replaceAll("[\\s-]", ""));
        if (to == null) throw new BankError(BankError.INVALID_REQUEST, "Destination deposit not found.");
        Bank.Account a = standingSource(r, s);
        if (to == a) throw new BankError(BankError.INVALID_REQUEST, "Source and destination are the same.");
        server.track(r, "REGISTERED");
        return map("session_id", s.id, "serial_number", bank.reference());
    }

    /** A standing ACH transfer to an IBAN; its reference id is twelve digits. */
    Object autoAchTransfer(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        String iban = r.required("iban_number").replaceAll("\\s", "").toUpperCase();
        if (!validIban(iban))
            throw new BankError(BankError.INVALID_REQUEST, "Invalid IBAN.");
        standingSource(r, s);
        server.track(r, "REGISTERED");
        return map("session_id", s.id, "reference_id", String.format("10%010d", Long.parseLong(bank.reference())));
    }

    /** The source of a standing transfer: the customer's own deposit; an amount and a count above zero. */
    private Bank.Account standingSource(BankServer.Request r, Bank.Session s) throws BankError {
        Bank.Account a = server.ownDeposit(s, r.required("source_deposit_number"));
        if (r.num("amount") <= 0 || r.num("transaction_count") <= 0)
            throw new BankError(BankError.INVALID_REQUEST, "Amount and count are required.");
        return a;
    }

    Object achTransfer(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        String iban = r.required("iban_number").replaceAll("\\s", "").toUpperCase();
        long amount = r.num("amount");
        Bank.Account a = source(r, s, "source_deposit_number", "ach_normal_transfer", iban, amount);
        Ach t = new Ach();
        t.referenceId = bank.reference(); t.iban = iban; t.amount = amount; t.issueDate = bank.now();
        t.cif = s.customer.cif; t.source = a.depositNumber;
        move(a, iban, amount, "ACH transfer", t.referenceId);
        t.status = bank.find(iban) != null ? "DONE" : "REGISTERED";
        achs.add(t);
        server.track(r, "DONE");
        return map("session_id", s.id, "balance", a.balance, "factor_number", r.str("factor_number"), "reference_id", t.referenceId);
    }

    Object rtgsTransfer(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        String iban = r.required("destination_iban_number").replaceAll("\\s", "").toUpperCase();
        long amount = r.num("amount");
        Bank.Account a = source(r, s, "source_deposit_number", "rtgs_normal_transfer", iban, amount);
        String reference = bank.reference();
        move(a, iban, amount, "RTGS transfer", reference);
        server.track(r, "DONE");
        return map("session_id", s.id, "balance", a.balance, "id", reference);
    }

    Object institutionalTransfer(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Object[] institution = institutions.get(r.required("institution_id"));
        if (institution == null) throw new BankError(BankError.INVALID_REQUEST, "Unknown institution.");
        long amount = r.num("amount");
        Bank.Account to = (Bank.Account) institution[1];
        Bank.Account a = source(r, s, "source_deposit_number", "institute_transfer", to.depositNumber, amount);
        String reference = bank.reference();
        move(a, to.depositNumber, amount, "Payment " + r.required("payment_id") + " to " + institution[0], reference);
        server.track(r, "DONE");
        return map("session_id", s.id, "reference_number", reference, "source_deposit_balance", a.balance);
    }

    /** An ACH still waiting for clearing goes back to its source deposit. */
    Object cancelAch(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        String reference = r.required("reference_id");
        for (Ach t : achs)
            if (t.referenceId.equals(reference) && t.cif.equals(s.customer.cif)) {
                if (!"REGISTERED".equals(t.status)) throw new BankError(BankError.TRANSACTION_REFUSED, "Transfer can no longer be cancelled.");
                t.status = "CANCELLED";
                bank.credit(server.ownDeposit(s, t.source), t.amount, "ACH transfer " + reference + " cancelled", reference);
                return map("session_id", s.id);
            }
        throw new BankError(BankError.INVALID_REQUEST, "No such ACH transfer.");
    }

    Object achList(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = achs.size() - 1; i >= 0; i--) {
            Ach t = achs.get(i);
            if (t.cif.equals(s.customer.cif))
                list.add(map("reference_id", t.referenceId, "amount", t.amount, "issue_date", t.issueDate,
                        "iban_number", t.iban, "status", t.status));
        }
        int from = Math.min(r.integer("offset", 0), list.size());
        int length = r.integer("length", 0);
        return map("session_id", s.id, "ach_auto_transactions",
                list.subList(from, length > 0 ? Math.min(list.size(), from + length) : list.size()));
    }

    /** A one-time transfer ticket, sent to the customer's mobile by SMS. */
    Object ticket(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        String code = bank.newOtp("ticket/" + s.customer.cif);
        r.sendSms("Transfer ticket for " + r.str("amount") + " to " + r.str("destination") + ": " + code);
        return map("session_id", s.id);
    }

    Object reasons(BankServer.Request r) {
        String type = r.str("type") == null ? "NORMAL" : r.str("type").toUpperCase();
        return map("reasons", reasons.getOrDefault(type, reasons.get("NORMAL")));
    }

    Object institutes(BankServer.Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Object[]> e : institutions.entrySet()) list.add(map("id", e.getKey(), "title", e.getValue()[0]));
        return map("institutions", list);
    }
}
