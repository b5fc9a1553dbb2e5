// The bank-server stand-in: cheques. Cheque books of the customer's deposits with their sheets, in the
// app's status names (ChequeStatus: USED a sheet written out, REGISTER registered with its amount, due
// date and payee, CASH paid; a blank sheet is UNUSED and counted, not listed); registering a blank or
// written sheet registers it (a registered one again: the app's edit), its status to change on its due
// date (change_status_date, the date the app gives the sheet's cheque event), removing one takes it
// back to written while it is only registered; the
// book counts and the issued-cheque list (TransferChequeStatus: IN_WAY, CASH; TransferChequeType CURRENT_CHEQUE,
// a cheque book's sheets) are computed from the sheets.
package bankserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static bankserver.BankServer.map;

public class ChequeHandlers {
    static class Sheet {
        String number, status = "UNUSED", description, owner;
        long amount, changeDate, registerDate, dueDate;
    }

    static class Book {
        long number, issueDate;
        String deposit;
        final List<Sheet> sheets = new ArrayList<>();
    }

    private final BankServer server;
    private final Bank bank;
    private final List<Book> books = new ArrayList<>();

    ChequeHandlers(BankServer server) {
        this.server = server;
        this.bank = server.bank;
        server.route("cheque/book-list", this::bookList);
        server.route("cheque/list", this::sheetList);
        server.route("cheque/transfer-list", this::issued);
        server.route("cheque/register", this::register);
        server.route("cheque/remove", this::remove);
        Book b = new Book();
        b.number = 1001; b.deposit = "0110000001001"; b.issueDate = bank.now() - 90L * 86_400_000L;
        for (int i = 1; i <= 10; i++) {
            Sheet s = new Sheet();
            s.number = String.format("%d%03d", b.number, i);
            s.changeDate = b.issueDate;
            b.sheets.add(s);
        }
        for (int i = 0; i < 2; i++) {
            Sheet s = b.sheets.get(i);
            s.status = "CASH"; s.amount = 5_000_000L * (i + 1); s.owner = "Reza Ahmadi"; s.description = "Rent";
            s.registerDate = s.dueDate = s.changeDate = b.issueDate + (i + 1) * 30L * 86_400_000L;
        }
        for (int i = 2; i < 4; i++) {
            Sheet s = b.sheets.get(i);
            s.status = "USED"; s.changeDate = bank.now() - (4 - i) * 86_400_000L;
        }
        books.add(b);
    }

    private int count(Book b, String status) {
        int n = 0;
        for (Sheet s : b.sheets) if (s.status.equals(status)) n++;
        return n;
    }

    private static <T> List<T> page(List<T> list, BankServer.Request r) {
        int from = Math.min(r.integer("offset", 0), list.size());
        int length = r.integer("length", 0);
        return list.subList(from, length > 0 ? Math.min(list.size(), from + length) : list.size());
    }

    Object bookList(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        List<String> deposits = DepositHandlers.strings(r.body.get("deposit_numbers"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bank.Account a : s.customer.accounts) {
            if (!deposits.isEmpty() && !deposits.contains(a.depositNumber)) continue;
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Book b : books)
                if (b.deposit.equals(a.depositNumber))
                    mine.add(map("number", b.number, "issue_date", String.valueOf(b.issueDate), "page_count", b.sheets.size(),
                            "number_of_partial_cash_cheque", count(b, "PARTIAL_CASH"), "number_of_pass_cheque", count(b, "CASH"),
                            "number_of_permanent_blocked_cheque", count(b, "PERMANENT_BLOCKED"),
                            "number_of_reject_cheque", count(b, "REJECT"), "number_of_temporary_block_cheque", count(b, "HOLD"),
                            "number_of_unused_cheque", count(b, "UNUSED")));
            if (!mine.isEmpty()) list.add(map("deposit_number", a.depositNumber, "cheque_books", page(mine, r)));
        }
        return map("session_id", s.id, "cheque_book_list", list);
    }

    private Book book(Bank.Session s, String deposit, String number) throws BankError {
        server.ownDeposit(s, deposit);
        for (Book b : books) if (b.deposit.equals(deposit) && String.valueOf(b.number).equals(number)) return b;
        throw new BankError(BankError.INVALID_REQUEST, "No such cheque book.");
    }

    Object sheetList(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Book b = book(s, r.required("deposit_number"), r.required("cheque_book_number"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Sheet x : b.sheets)
            if (!"UNUSED".equals(x.status)) list.add(map("number", x.number, "balance", x.amount, "description", x.description, "status", x.status,
                    "change_status_date", String.valueOf(x.changeDate),
                    "register_cheque_date", String.valueOf(x.registerDate)));
        return map("session_id", s.id, "cheque_sheets", page(list, r));
    }

    Object issued(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        List<String> deposits = DepositHandlers.strings(r.body.get("deposit_number_list"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Book b : books) {
            if (!deposits.isEmpty() && !deposits.contains(b.deposit) || !s.customer.accounts.contains(bank.find(b.deposit))) continue;
            for (Sheet x : b.sheets)
                if (x.registerDate != 0)
                    list.add(map("number", x.number, "amount", x.amount, "due_date", x.dueDate,
                            "pass_date", "CASH".equals(x.status) ? x.changeDate : 0L, "register_date", x.registerDate,
                            "deposit_number", b.deposit, "devisee_bank", x.owner, "devisee_bank_code", "011",
                            "devisee_deposit_number", "", "status", "CASH".equals(x.status) ? "CASH" : "IN_WAY",
                            "type", "CURRENT_CHEQUE"));
        }
        return map("session_id", s.id, "transfer_cheques", page(list, r));
    }

    private Sheet sheet(Bank.Session s, String deposit, String number) throws BankError {
        server.ownDeposit(s, deposit);
        for (Book b : books)
            if (b.deposit.equals(deposit))
                for (Sheet x : b.sheets) if (x.number.equals(number)) return x;
        throw new BankError(BankError.INVALID_REQUEST, "No such cheque in the deposit's books.");
    }

    Object register(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Sheet x = sheet(s, r.required("deposit_number"), r.required("number"));
        if (!"UNUSED".equals(x.status) && !"USED".equals(x.status) && !"REGISTER".equals(x.status)) throw new BankError(BankError.TRANSACTION_REFUSED, "Cheque already registered.");
        x.amount = r.num("amount"); x.dueDate = r.num("due_date"); x.owner = r.required("owner");
        x.description = r.str("comment"); x.status = "REGISTER"; x.registerDate = bank.now(); x.changeDate = x.dueDate;
        server.track(r, "DONE");
        return map("session_id", s.id);
    }

    Object remove(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Sheet x = sheet(s, r.required("source_deposit"), r.required("cheque_number"));
        if (!"REGISTER".equals(x.status)) throw new BankError(BankError.TRANSACTION_REFUSED, "Only a registered cheque can be removed.");
        x.status = "USED"; x.amount = 0; x.owner = x.description = null; x.registerDate = x.dueDate = 0; x.changeDate = bank.now();
        return map("session_id", s.id);
    }
}
