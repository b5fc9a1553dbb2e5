// The bank-server stand-in: the bank's SMS banking number. A request SMS is Base64 of
// RSA/ECB/NoPadding under the bank's public key (the one the activation hands the app) over
// "<operation>,<sequence>,<fields...>,<auth>" (SmsRequestManager / SmsSender). The answer goes back as
// a data SMS whose text is Base64 of "<sequence>,200,<fields>" in the order of the app's processors
// (common/smsProcessor: CardStatementProcessor, DepositTransferProcessor, BillPaymentBy*Processor,
// *TopUpProcessor, CardPayLoanProcessor, DepositPayLoanProcessor, OwnerProcessor), or
// "<sequence>,<error code>,<message>" when refused.
// Served: card balance / statement (operations 0 and 2), deposit transfer (6), bill by deposit and by
// card (7, 8), top-up by card and by deposit (9, 10), loan instalment by card and by deposit (11, 12)
// and the owner look-up before a transfer (13); other operations are answered with error 1.
package bankserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;

public class SmsHandlers {
    /** The bank's number (R.string.sms_transaction_number). */
    public static final String NUMBER = "+981000123";
    /** The number its answers come from, as the phone shows it: SmsBroadcastReceiver.isSmsProviderNumber
     *  takes each of R.array.sms_provider_numbers past its first character. */
    public static final String FROM = "981000123";

    private final Bank bank;

    public SmsHandlers(BankServer server) {
        this.bank = server.bank;
    }

    /** The answer's text to an SMS sent to {@code to}, or null when it is not the bank's number. */
    public String answer(String to, String text) throws Exception {
        if (!NUMBER.equals(to))
            return null;
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, bank.rsa.getPrivate());
        byte[] raw = cipher.doFinal(Base64.getMimeDecoder().decode(text));
        int start = 0;
        while (start < raw.length && raw[start] == 0) start++;
        String[] f = new String(raw, start, raw.length - start, StandardCharsets.UTF_8).split(",", -1);
        String sequence = f[1];
        String answer;
        try {
            answer = sequence + ",200," + serve(Integer.parseInt(f[0]), f);
        } catch (BankError e) {
            answer = sequence + "," + e.code + "," + e.getMessage();
        }
        return Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8));
    }

    private String serve(int operation, String[] f) throws BankError {
        switch (operation) {
            case 0:     // CARD_BALANCE and CARD_STATEMENT: pan, expiry, cvv2, pin -> balance, amount#date1..3
            case 2: {
                Bank.Account a = card(f, 2);
                StringBuilder answer = new StringBuilder(String.valueOf(a.balance - a.blockedAmount));
                for (int i = a.statement.size() - 1; i >= Math.max(0, a.statement.size() - 3); i--)
                    answer.append(',').append(a.statement.get(i).amount).append('#').append(a.statement.get(i).date);
                return answer.toString();
            }
            case 6: {   // DEPOSIT_TRANSFER: source, amount, destination, username, password -> balance, serialNumber
                Bank.Customer c = bank.checkCredentials(f[5], f[6]);
                Bank.Account source = bank.find(f[2]);
                Bank.Account to = bank.find(f[4]);
                if (source == null || !c.accounts.contains(source) || !f[2].equals(source.depositNumber))
                    throw new BankError(BankError.INVALID_REQUEST, "Source deposit not of the customer.");
                if (to == null || to == source)
                    throw new BankError(BankError.INVALID_REQUEST, "Invalid destination.");
                long amount = Long.parseLong(f[3]);
                bank.checkLimit(c, "normal_transfer", c.accounts.contains(to), amount);
                String reference = bank.reference();
                bank.debit(source, amount, "Transfer to " + to.depositNumber, reference);
                bank.credit(to, amount, "Transfer from " + source.depositNumber, reference);
                return source.balance + "," + reference;
            }
            case 7:     // PAY_BILL_BY_DEPOSIT: bill id, pay id, deposit, username, password -> amount, referralNumber
            case 8: {   // PAY_BILL_BY_CARD: bill id, pay id, pan, expiry, cvv2, pin -> amount, referralNumber
                long amount = BillHandlers.amount(f[2], f[3]);
                String reference = bank.reference();
                bank.debit(operation == 7 ? deposit(f, 4) : card(f, 4), amount, "Bill " + f[2], reference);
                return amount + "," + reference;
            }
            case 9:     // CARD_TOPUP: amount, service type, product, phone, pan, expiry, cvv2, pin -> trackerId
            case 10: {  // DEPOSIT_TOPUP: amount, service type, product, phone, deposit, username, password -> trackerId
                if (!f[5].matches("(\\+98|0098|0)?9\\d{9}"))
                    throw new BankError(BankError.INVALID_REQUEST, "Invalid phone number.");
                String reference = bank.reference();
                bank.debit(operation == 10 ? deposit(f, 6) : card(f, 6), Long.parseLong(f[2]), "Top-up " + f[5], reference);
                return reference;
            }
            case 11: {  // CARD_LOAN: amount, loan, pan, expiry, cvv2, pin -> availableBalance, ledgerBalance, switchResponseRrn
                Bank.Account a = card(f, 4);
                String reference = LoanHandlers.pay(bank, a, f[3], Long.parseLong(f[2]));
                return (a.balance - a.blockedAmount) + "," + a.balance + "," + reference;
            }
            case 12: {  // DEPOSIT_LOAN: amount, deposit, loan, 0, username, password -> appliedAmount, currency, documentNumber, loanState
                Bank.Account a = deposit(f, 3);
                String reference = LoanHandlers.pay(bank, a, f[4], Long.parseLong(f[2]));
                long unpaid = LoanHandlers.loan(bank, f[4]).unpaid();
                return f[2] + "," + a.currency + "," + reference + "," + (unpaid == 0 ? "SETTLED" : "ACTIVE");
            }
            case 13: {  // OWNER: number, type, a fixed field -> name
                Bank.Account a = bank.find(f[2]);
                String name = a != null ? bank.ownerOf(a).name : bank.otherBanks.get(f[2].toUpperCase());
                if (name == null)
                    throw new BankError(BankError.INVALID_REQUEST, "Owner not found.");
                return name;
            }
            default:
                throw new BankError(BankError.INVALID_REQUEST, "Operation not served by SMS.");
        }
    }

    /** The card at f[i] (pan, then expiry, cvv2, pin) of this bank, its data checked. */
    private Bank.Account card(String[] f, int i) throws BankError {
        Bank.Account a = bank.find(f[i]);
        if (a == null || !f[i].equals(a.pan))
            throw new BankError(BankError.INVALID_REQUEST, "Card not issued by this bank.");
        if (!f[i + 3].equals(a.pin) || !f[i + 2].equals(a.cvv2) || !f[i + 1].equals(a.expireDate))
            throw new BankError(BankError.AUTH_REJECTED, "Card data refused.");
        return a;
    }

    /** The deposit at f[i] of the customer whose username and password close the request. */
    private Bank.Account deposit(String[] f, int i) throws BankError {
        Bank.Customer c = bank.checkCredentials(f[f.length - 2], f[f.length - 1]);
        Bank.Account a = bank.find(f[i]);
        if (a == null || !c.accounts.contains(a) || !f[i].equals(a.depositNumber))
            throw new BankError(BankError.INVALID_REQUEST, "Source deposit not of the customer.");
        return a;
    }
}
