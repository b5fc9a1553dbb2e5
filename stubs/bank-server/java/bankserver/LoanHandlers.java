// The bank-server stand-in: loans. Each loan has monthly instalments; a payment (from a deposit of
// the signed-in customer or from a card; anyone's loan may be paid) leaves the source and settles
// the oldest unpaid instalments first. List and detail are computed from the instalments.
package bankserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static bankserver.BankServer.map;

public class LoanHandlers {
    public static class Loan {
        public String number, cif, branchCode = "101", branchName = "Central branch", type = "GHARZOLHASANEH", autoDeposit;
        public long amount, begin;
        public final List<long[]> rows = new ArrayList<>(); // {pay date, amount, paid}

        long unpaid() {
            long sum = 0;
            for (long[] row : rows) sum += row[1] - row[2];
            return sum;
        }
    }

    static final long MONTH = 30L * 86_400_000L;
    private final BankServer server;
    private final Bank bank;

    LoanHandlers(BankServer server) {
        this.server = server;
        this.bank = server.bank;
        server.route("loan/list", this::list);
        server.route("loan/detail", this::detail);
        server.route("loan/pay", this::payByDeposit);
        server.route("card/pay-loan", this::payByCard);
        // loan numbers have the app's four parts (4.3.8.1 digits, LoanPaymentFragment splits them on '.');
        // the first loan's sixth instalment fell due early in this (Persian) month, on any day of it: on its
        // first day a minute before the bank opened, at most 29 days back (within one month's penalty), a
        // minute ahead of the second loan's instalment of that day
        com.sahandrc.calendar.PersianCalendar today = new com.sahandrc.calendar.PersianCalendar();
        today.setTimeInMillis(bank.now());
        long due = bank.now() - Math.min(today.getPersianDay() - 1, 29) * 86_400_000L - 60_000L;
        Loan l = addLoan("1000001", "0501.101.00000001.1", 120_000_000, 12, due - 6 * MONTH);
        l.autoDeposit = "0110000001001";
        for (int i = 0; i < 5; i++) l.rows.get(i)[2] = l.rows.get(i)[1];
        // the third loan's third instalment falls due tomorrow at noon, after the 08:00 that the app gives a
        // cheque event of that day, so that the day's rows keep one order at any hour
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.setTimeInMillis(bank.now());
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        noon.set(java.util.Calendar.MINUTE, 0);
        noon.set(java.util.Calendar.SECOND, 0);
        noon.set(java.util.Calendar.MILLISECOND, 0);
        addLoan("1000001", "0501.101.00000003.1", 3_600_000_000L, 36, noon.getTimeInMillis() - 3 * MONTH + 86_400_000L);
        addLoan("1000002", "0501.101.00000002.1", 60_000_000, 24, bank.now() - 2 * MONTH + 86_400_000L);
    }

    /** A loan of equal monthly instalments, the first a month after begin. */
    public Loan addLoan(String cif, String number, long amount, int count, long begin) {
        Loan l = new Loan();
        l.cif = cif; l.number = number; l.amount = amount; l.begin = begin;
        for (int i = 1; i <= count; i++) l.rows.add(new long[]{begin + i * MONTH, amount / count + (i == count ? amount % count : 0), 0});
        bank.loans.add(l);
        return l;
    }

    static Loan loan(Bank bank, String number) throws BankError {
        for (Loan l : bank.loans) if (l.number.equals(number)) return l;
        throw new BankError(BankError.INVALID_REQUEST, "No such loan.");
    }

    Object list(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Loan l : bank.loans)
            if (l.cif.equals(s.customer.cif) && list.size() < r.integer("length", Integer.MAX_VALUE)) {
                int paid = 0;
                for (long[] row : l.rows) if (row[2] >= row[1]) paid++;
                list.add(map("loan_number", l.number, "amount", l.amount, "begin_date", String.valueOf(l.begin),
                        "end_date", String.valueOf(l.rows.get(l.rows.size() - 1)[0]), "branch_code", l.branchCode,
                        "branch_name", l.branchName, "loan_remainder", l.unpaid(), "pay_number", paid,
                        "status", l.unpaid() == 0 ? "SETTLED" : "ACTIVE", "type", l.type));
            }
        return map("session_id", s.id, "loans", list);
    }

    Object detail(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Loan l = loan(bank, r.required("loan_number"));
        if (!l.cif.equals(s.customer.cif)) throw new BankError(BankError.INVALID_REQUEST, "Not the customer's loan.");
        long paid = 0, maturedUnpaid = 0, penalty = 0;
        int countPaid = 0, countUnpaid = 0, countMatured = 0;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (long[] row : l.rows) {
            long unpaid = row[1] - row[2];
            boolean matured = row[0] <= bank.now();
            long rowPenalty = matured && unpaid > 0 ? unpaid * 6 * ((bank.now() - row[0]) / MONTH + 1) / 1200 : 0;
            paid += row[2];
            penalty += rowPenalty;
            if (unpaid == 0) countPaid++;
            else {
                countUnpaid++;
                if (matured) { countMatured++; maturedUnpaid += unpaid; }
            }
            if (r.integer("has_detail", 1) != 0 && rows.size() < r.integer("length", Integer.MAX_VALUE))
                rows.add(map("pay_date", row[0], "pay_status", unpaid == 0 ? "PAID" : matured ? "NOT_PAID_AFTER_MATURITY" : "NOT_PAID_BEFORE_MATURITY",
                        "payed_amount", row[2], "unpaid_amount", unpaid, "penalty_amount", rowPenalty));
        }
        return map("session_id", s.id, "amount", l.amount, "automatic_payment_account_number", l.autoDeposit,
                "total_paid_amount", paid, "total_matured_unpaid_amount", maturedUnpaid, "total_unpaid_amount", l.unpaid(),
                "penalty", penalty, "discount", 0L, "count_of_paid", countPaid, "count_of_unpaid", countUnpaid,
                "count_of_matured_unpaid", countMatured, "loan_rows", rows);
    }

    /** Moves amount from source and settles the loan's oldest unpaid instalments with it. */
    static String pay(Bank bank, Bank.Account source, String number, long amount) throws BankError {
        Loan l = loan(bank, number);
        if (amount <= 0 || amount > l.unpaid()) throw new BankError(BankError.INVALID_REQUEST, "Amount exceeds what is owed.");
        String reference = bank.reference();
        bank.debit(source, amount, "Loan " + number + " instalment", reference);
        for (long[] row : l.rows) {
            long part = Math.min(amount, row[1] - row[2]);
            row[2] += part;
            amount -= part;
        }
        return reference;
    }

    Object payByDeposit(BankServer.Request r) throws BankError {
        Bank.Session s = server.authenticate(r);
        Bank.Account a = server.ownDeposit(s, r.required("custom_deposit_number"));
        String reference = pay(bank, a, r.required("loan_number"), r.num("amount"));
        return map("session_id", s.id, "balance", a.balance, "document_number", reference);
    }

    Object payByCard(BankServer.Request r) throws BankError {
        Bank.Account card = server.card(r, r.required("pan"));
        String reference = pay(bank, card, r.required("loan_number"), r.num("apply_amount"));
        return map("ledger_balance", card.balance - card.blockedAmount, "tracking_number", reference);
    }
}
