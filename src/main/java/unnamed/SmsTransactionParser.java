/*
 * Turns bank notification SMS bodies from the device inbox into stored transaction history rows
 * and refreshes the matching account card's balance. fetchNewSms reads inbox messages from the
 * configured sender numbers whose id is newer than the one saved under "L_S_I", and passes each
 * body to parseSms. parseSms fills the public text fields with regex extractors, then hands off by
 * default bank id to one of two format parsers. Each format parser fills missing fields from fixed
 * line positions, turns the date into timeMillis and the texts into signed longs, then calls
 * saveTransaction and, through it, updateAccountCard. All steps share state through the fields of
 * one lazily created instance, so each step reads what the step before it wrote.
 */
package unnamed;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.BillType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.transaction.TransactionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the state of the message being parsed in public fields. parseSms reassigns the five text
 * fields on every call, but transactionType, smsTitle, amount, balance and timeMillis are only
 * overwritten when a format parser gets that far, so an early return leaves the previous message's
 * values in place.
 */
public class SmsTransactionParser {

    /**
     * Taken from the dashed or dotted digit pattern, or else from the text after a marker phrase.
     * It is also the key updateAccountCard uses to find the card.
     */
    public String accountNumber;
    /**
     * Raw amount text such as "1,250,000" or "1,250,000-". The format parsers may prefix "-" for
     * withdrawals, and parseAmount takes the sign from any "-" it finds.
     */
    public String amountText;
    public String remainAmountText;
    /**
     * Holds either a bare date or a whole date-time row, depending on which parser consumes it.
     * parseShortDate may shrink it in place to the matched day-to-year substring.
     */
    public String timeText;
    public String smsTitle;
    /**
     * Either an escaped literal set by a format parser or a string resource. saveTransaction
     * compares it by exact equality against resource strings to pick a builder.
     */
    public String transactionType;
    public long amount;
    public long balance;
    /**
     * Epoch millis of the message. It centres the duplicate lookup and is compared against the
     * card's last update time.
     */
    public long timeMillis;
    /**
     * Clock text in H:m or H:m:s form, found anywhere in the body.
     */
    public String clockText;
    public static SmsTransactionParser instance;

    /**
     * Creates the shared parser on the first call; every later caller gets the same object and so
     * the same field values.
     */
    public static SmsTransactionParser getInstance() {
        if (instance == null) {
            instance = new SmsTransactionParser();
        }
        return instance;
    }

    /**
     * Records the parsed message unless a stored transaction near timeMillis already looks like
     * it. It then picks a builder from transactionType and updates the account card. It reads
     * amount, balance, timeMillis, accountNumber and transactionType, so a parser must set them
     * first.
     */
    public final void saveTransaction() {

        boolean isHistoryExistBefore = false;
        final String deposit = getString(R.string.deposit);
        getString(R.string.withdrawal);
        TransactionRepository repository = TransactionRepository.getInstance();
        // Candidate duplicates come from the repository query around timeMillis, with 10 passed
        // through as its second argument.
        ArrayList<TransactionHistory> transactions = repository.getTransactionsAround(timeMillis, 10);
        if (!transactions.isEmpty()){
            for (TransactionHistory history : transactions){
                final long historyBalance = history.getBalance();
                int extraFee = TransactionUtil.calculateFee(amount);
                int taxAmount = TransactionUtil.calculateFeeWithTax(amount);
                // A stored row counts as the same message when its amount is equal and its balance
                // either equals the new balance or equals it minus the fee or the fee with tax for
                // this amount. For example, if calculateFee returned 500, a stored balance of
                // 999,500 would match a new balance of 1,000,000. A stored balance of 0 matches
                // any balance.
                if (history.getAmount() == amount && (this.balance == historyBalance
                        || this.balance - taxAmount == historyBalance
                        || this.balance - extraFee == historyBalance || historyBalance == 0)){
                    isHistoryExistBefore = true;
                    break;
                }
            }
        }

        // The types are tested in order and the first exact match wins. Types that match no
        // resource fall through to the positive-amount deposit at the end. Zero or negative
        // amounts with an unmatched type are not saved.
        if (!isHistoryExistBefore) {
            if (transactionType.equals(getString(R.string.sms_transaction_type_atm_withdraw))) {
                TransactionHistory withdrawTransactionHistory = new TransactionHistory.WithdrawTransactionBuilder().
                        targetName("").target("").sourceType(AccountType.DEPOSIT.getCode()).
                        transactionDescription(transactionType).status(TransactionStatus.DONE).note("")
                        .source(accountNumber).title(getString(R.string.withdraw)).amount(amount).date(timeMillis).balance(balance).build();
                repository.completeTransaction(withdrawTransactionHistory);
            } else if (transactionType.equals(getString(R.string.sms_transaction_type_internet_deposit))) {
                TransactionHistory transferTransactionHistory;
                // If the type also equals the deposit resource (case ignored), the account becomes
                // the transfer target with an unknown source. Otherwise the account is the source
                // and the target is unknown.
                if(transactionType.equalsIgnoreCase(deposit)){
                    transferTransactionHistory = new TransactionHistory.TransferTransactionBuilder(false).peopleId(People.NO_PERSON_ID).target(accountNumber).
                            targetType(AccountType.DEPOSIT.getCode()).targetName("").transactionDescription(transactionType).trackId("").source("").sourceType(AccountType.UNKNOWN.getCode()).
                            status(TransactionStatus.DONE).trackId("")
                            .title(getString(R.string.internet_transfer)).amount(amount).date(timeMillis).balance(balance).build();
                }else{
                    transferTransactionHistory = new TransactionHistory.TransferTransactionBuilder(false).peopleId(People.NO_PERSON_ID).target("").
                            targetType(AccountType.UNKNOWN.getCode()).targetName("").transactionDescription(transactionType).trackId("").source(accountNumber).sourceType(AccountType.DEPOSIT.getCode()).
                            status(TransactionStatus.DONE).trackId("")
                            .title(getString(R.string.internet_transfer)).amount(amount).date(timeMillis).balance(balance).build();
                }
                repository.completeTransaction(transferTransactionHistory);
            } else if (transactionType.equals(
                    getString(R.string.sms_transaction_type_shop))) {
                TransactionHistory withdrawTransactionHistory = new TransactionHistory.ShopTransactionBuilder().
                        targetName("").target("").sourceType(AccountType.DEPOSIT.getCode()).
                        status(TransactionStatus.DONE).note("")
                        .source(accountNumber).title(getString(R.string.shop)).amount(amount).date(timeMillis).balance(balance).build();
                repository.completeTransaction(withdrawTransactionHistory);
            } else if (transactionType.equals(getString(R.string.sms_transaction_type_pay_bill))) {
                TransactionHistory billTransactionHistory = new TransactionHistory.BillTransactionBuilder().
                        targetName("").target("").billId("").paymentId("").billType(BillType.UNKNOWN)
                        .trackId("").status(TransactionStatus.DONE)
                        .note("").source(accountNumber).sourceType(AccountType.DEPOSIT.getCode()).title(getString(R.string.external_bill_payment))
                        .amount(amount).date(timeMillis).balance(balance).build();
                repository.completeTransaction(billTransactionHistory);
            } else if (amount >= 0 && (transactionType.equals(getString(R.string.sms_transaction_type_atm_deposit)) ||
                    transactionType.equals(getString(R.string.sms_transaction_type_internet_money_transfer)) ||
                    transactionType.equals(getString(R.string.sms_transaction_type_mobile_deposit)))) {
                TransactionHistory transactionHistory = new TransactionHistory.DepositTransactionBuilder().
                        targetName("").target(accountNumber).targetType(AccountType.DEPOSIT.getCode()).
                        transactionDescription(transactionType).
                        status(TransactionStatus.DONE).note("").source("").sourceType(AccountType.UNKNOWN.
                        getCode()).title(getString(R.string.deposit_transaction)).amount(amount).date(timeMillis).
                        balance(balance).build();

                repository.completeTransaction(transactionHistory);
            } else if (amount > 0) {
                TransactionHistory transactionHistory = new TransactionHistory.DepositTransactionBuilder().
                        targetName("").target(accountNumber).targetType(AccountType.DEPOSIT.getCode()).
                        transactionDescription(transactionType).status(TransactionStatus.DONE).note("")
                        .source("").sourceType(AccountType.UNKNOWN.getCode()).title(getString(R.string.deposit)).amount(amount).date(timeMillis).balance(balance).build();
                repository.completeTransaction(transactionHistory);
            }
            // This runs whenever no duplicate was found, even when no branch above matched and
            // nothing was saved.
            updateAccountCard();
        }
    }

    /**
     * Expects timeText in the form year/month/day-hour:minute:second, for example
     * "1402/3/15-10:20:30". Seconds are required. A missing part throws
     * ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException, and the
     * calling format parser catches both.
     */
    public final void parseSlashDateTime() {
        CalendarDate c = new CalendarDate();
        String date = timeText.split("-")[0];
        String time = timeText.split("-")[1];

        String[] dateItems = date.split("/");
        c.setPersianDate(Integer.parseInt(dateItems[0]), Integer.parseInt(dateItems[1]), Integer.parseInt(dateItems[2]));

        String[] timeItems = time.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeItems[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(timeItems[1]));
        c.set(Calendar.SECOND, Integer.parseInt(timeItems[2]));
        c.set(Calendar.MILLISECOND, 0);
        timeMillis = c.getTimeInMillis();
        Logger.debug("sms converted time", DateUtils.formatTime(timeMillis, TimeShowType.LONG_DATE_TIME));
    }

    /**
     * Handles two layouts. The numeric one, as judged by MoneyFormatter.isNumericDateTime, is
     * day/month/year-hour:minute:second, so the order is the reverse of parseSlashDateTime. The
     * other is a space-separated date, then ";", then the clock, where token 0 is the day, token 1
     * a month word and token 3 the year.
     */
    public final void parseDateTime() {
        String date;
        String time;
        CalendarDate c = new CalendarDate();
        if (MoneyFormatter.isNumericDateTime(timeText)) {
            date = timeText.split("-")[0];
            time = timeText.split("-")[1];
            String[] dateItems = date.split("/");
            String[] timeItems = time.split(":");
            c.setPersianDate(Integer.parseInt(dateItems[2]), Integer.parseInt(dateItems[1]), Integer.parseInt(dateItems[0]));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeItems[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(timeItems[1]));
            c.set(Calendar.SECOND, Integer.parseInt(timeItems[2]));
            c.set(Calendar.MILLISECOND, 0);
        } else {
            date = timeText.split(";")[0].trim();
            time = timeText.split(";")[1].trim();
            String[] dateItems = date.split(" ");
            String[] timeItems = time.split(":");
            // Tokens that match none of the escaped literals keep month 1. The two literals on the
            // fifth-month case both give 5.
            int month = 1;
            switch (dateItems[1]) {
                case "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646":
                    month = 1;
                    break;
                case "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a":
                    month = 2;
                    break;
                case "\u062e\u0631\u062f\u0627\u062f":
                    month = 3;
                    break;
                case "\u062a\u06cc\u0631":
                    month = 4;
                    break;
                case "\u0645\u0631\u062f\u0627\u062f":
                case "\u0627\u0645\u0631\u062f\u0627\u062f":
                    month = 5;
                    break;
                case "\u0634\u0647\u0631\u06cc\u0648\u0631":
                    month = 6;
                    break;
                case "\u0645\u0647\u0631":
                    month = 7;
                    break;
                case "\u0622\u0628\u0627\u0646":
                    month = 8;
                    break;
                case "\u0622\u0630\u0631":
                    month = 9;
                    break;
                case "\u062f\u06cc":
                    month = 10;
                    break;
                case "\u0628\u0647\u0645\u0646":
                    month = 11;
                    break;
                case "\u0627\u0633\u0641\u0646\u062f":
                    month = 12;
                    break;
            }
            // The year must be the fourth space-separated token, so this layout expects exactly
            // one word between the month word and the year.
            c.setPersianDate(Integer.parseInt(dateItems[3]), month, Integer.parseInt(dateItems[0]));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeItems[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(timeItems[1]));
            c.set(Calendar.SECOND, Integer.parseInt(timeItems[2]));
            c.set(Calendar.MILLISECOND, 0);
        }
        timeMillis = c.getTimeInMillis();
        Logger.debug("sms converted time", DateUtils.formatTime(timeMillis, TimeShowType.LONG_DATE_TIME));
    }

    /**
     * It return a selection string which will filter sms to be retrieved
     * based on their senders.E.g. messages from "123123" are retrieved.
     *
     * @return the filter string
     */
    public String buildSenderFilter() {
        // Each provider number loses its first character through substring(1) before it is quoted
        // into the SQL selection.
        final String[] providerNumbers = MBankApplication.appContext.getResources().getStringArray(R.array.transaction_sms_provider_number);
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (String providerNumber : providerNumbers) {
            // For example, the entries {"+5550", "+5551"} produce "(address = '5550' OR address =
            // '5551')".
            builder.append("address = '").append(providerNumber.substring(1)).append("' OR ");
        }
        // The trailing " OR " is four characters long. An empty number array leaves none to find,
        // so the method returns "1=1", which matches every inbox row.
        int startDelIndex = builder.lastIndexOf(" OR ");
        if (startDelIndex != -1) {
            builder.delete(startDelIndex, startDelIndex + 4);
            builder.append(")");
        } else {
            return "1=1";
        }
        return builder.toString();
    }

    public final String extractAmount(String sms) {
        // The first regex finds the amount label followed on the same line by a digit or comma
        // run. The second regex then takes the first digit/comma run in that line, allowing a sign
        // before or after it. For example, a line ending in "1,250,000-" yields "1,250,000-".
        // Returns null when either search fails.
        final String amountRegex = getString(R.string.amount) + "[^\n]*(\\d|,)+[^\n]*";
        final String numberRegex = "([+]|[-])?[ ]?(\\d|,)+[ ]?([+]|[-])?";
        Pattern p = Pattern.compile(amountRegex);
        Matcher m = p.matcher(sms);
        if (m.find()) {
            String smsAmountLine = m.group();
            Pattern p2 = Pattern.compile(numberRegex);
            Matcher m2 = p2.matcher(smsAmountLine);
            if (m2.find()) {
                return m2.group();
            }
        }
        return null;
    }

    public final String extractBalance(String sms) {
        // Works like extractAmount, but is anchored on the balance label.
        final String amountRegex = getString(R.string.balance) + "[^\n]*(\\d|,)+[^\n]*";
        final String numberRegex = "([+]|[-])?[ ]?(\\d|,)+[ ]?([+]|[-])?";
        Pattern p = Pattern.compile(amountRegex);
        Matcher m = p.matcher(sms);
        if (m.find()) {
            String smsAmountLine = m.group();
            Pattern p2 = Pattern.compile(numberRegex);
            Matcher m2 = p2.matcher(smsAmountLine);
            if (m2.find()) {
                return m2.group();
            }
        }
        return null;
    }

    public final String extractDate(String sms) {
        // The numeric year/month/day form is tried first and wins whenever it occurs anywhere in
        // the body. The long form needs one of three escaped keywords, then some non-digit text, a
        // one- or two-digit day, one or two words and a four-digit year. It returns the whole
        // match, keyword included, which parseShortDate later trims away.
        final String shortDateRegex = "\\d{4}/\\d{1,2}/\\d{1,2}";
        final String longDateRegex = "((\u0632\u0645\u0627\u0646)|(\u062a\u0627\u0631\u06cc\u062e)|(\u0633\u0627\u0639\u062a))[^\\n\\d]+\\d{1,2}([ ]?[^\\n\\d ]+[ ]?)([^\\n\\d ]+[ ]?)\\d{4}";
        Pattern p = Pattern.compile(shortDateRegex);
        Matcher m = p.matcher(sms);
        if (m.find()) {
            return m.group();
        }
        p = Pattern.compile(longDateRegex);
        m = p.matcher(sms);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    public final String extractAccountNumber(String sms) {
        // Matches four digit groups joined by "-" or "." with lengths 1–4, 1–3, 5–8 and 1–3, for
        // example "123-45-678901-2". Only the first occurrence is returned.
        final String depositRegex = "[0-9]{1,4}[-.][0-9]{1,3}[-.][0-9]{5,8}[-.][0-9]{1,3}";
        Pattern p = Pattern.compile(depositRegex);
        Matcher m = p.matcher(sms);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    /**
     * Keeps only the digits, then applies a minus sign if "-" appears anywhere in the text. For
     * example, "1,250,000-" gives -1250000 and "+300" gives 300. Long.parseLong throws if no
     * digits remain or the value overflows a long.
     */
    public final long parseAmount(String amountText) {
        long amount = Long.parseLong(MoneyFormatter.extractDigits(amountText));
        int sign = amountText.contains("-") ? -1 : 1;
        return sign * amount;
    }

    /**
     * Builds timeMillis from a date-only timeText combined with clockText. The slash form is read
     * as year/month/day. The long form is first narrowed to its day-to-year part, which drops the
     * keyword that extractDate kept.
     */
    public final void parseShortDate() {
        CalendarDate c = new CalendarDate();
        if (timeText.matches("\\d{4}/\\d{1,2}/\\d{1,2}")) {
            String[] dateItems = timeText.split("/");
            c.setPersianDate(Integer.parseInt(dateItems[0]), Integer.parseInt(dateItems[1]), Integer.parseInt(dateItems[2]));
        } else {
            final String longDateRegex = "\\d{1,2}([ ]?[^\\n\\d ]+[ ]?)([^\\n\\d ]+[ ]?)\\d{4}";
            Pattern p = Pattern.compile(longDateRegex);
            Matcher m = p.matcher(timeText);
            // When the narrowing regex finds nothing, the original timeText is split as it is.
            if (m.find()) {
                timeText = m.group();
            }
            String[] dateItems = timeText.split(" ");
            int month = 1;
            switch (dateItems[1]) {
                case "\u0641\u0631\u0648\u0631\u062f\u06cc\u0646":
                    month = 1;
                    break;
                case "\u0627\u0631\u062f\u06cc\u0628\u0647\u0634\u062a":
                    month = 2;
                    break;
                case "\u062e\u0631\u062f\u0627\u062f":
                    month = 3;
                    break;
                case "\u062a\u06cc\u0631":
                    month = 4;
                    break;
                case "\u0645\u0631\u062f\u0627\u062f":
                case "\u0627\u0645\u0631\u062f\u0627\u062f":
                    month = 5;
                    break;
                case "\u0634\u0647\u0631\u06cc\u0648\u0631":
                    month = 6;
                    break;
                case "\u0645\u0647\u0631":
                    month = 7;
                    break;
                case "\u0622\u0628\u0627\u0646":
                    month = 8;
                    break;
                case "\u0622\u0630\u0631":
                    month = 9;
                    break;
                case "\u062f\u06cc":
                    month = 10;
                    break;
                case "\u0628\u0647\u0645\u0646":
                    month = 11;
                    break;
                case "\u0627\u0633\u0641\u0646\u062f":
                    month = 12;
                    break;
            }
            // With four or more tokens (day, month word, another word, year) the year is token 3.
            // With three tokens (day, month word, year) it is token 2.
            if (dateItems.length >= 4)
                c.setPersianDate(Integer.parseInt(dateItems[3]), month, Integer.parseInt(dateItems[0]));
            else
                c.setPersianDate(Integer.parseInt(dateItems[2]), month, Integer.parseInt(dateItems[0]));
        }

        // A clock without seconds gets second 0, so "9:05" becomes 09:05:00.000.
        String[] clockItems = clockText.split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(clockItems[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(clockItems[1]));
        int sec;
        if (clockItems.length >= 3)
            sec = Integer.parseInt(clockItems[2]);
        else
            sec = 0;

        c.set(Calendar.SECOND, sec);
        c.set(Calendar.MILLISECOND, 0);
        timeMillis = c.getTimeInMillis();
        Logger.debug("sms converted time", DateUtils.formatTime(timeMillis, TimeShowType.LONG_DATE_TIME));
    }

    public final String extractTime(String sms) {
        // Returns the first H:m or H:m:s run in the body, or null. The slash dates never contain a
        // colon, so they do not compete with it.
        final String timeRegex = "\\d{1,2}:\\d{1,2}(:\\d{1,2})?";
        Pattern p = Pattern.compile(timeRegex);
        Matcher m = p.matcher(sms);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    /**
     * Resolves string resources through the application context. It is called again each time, so
     * nothing is cached.
     */
    public final String getString(int id) {
        return MBankApplication.appContext.getString(id);
    }

    /**
     * The regex results are stored before the hand-off so the format parsers only fill the fields
     * that are still empty. A default bank id other than the three listed values leaves the fields
     * set and saves nothing.
     */
    public synchronized void parseSms(String sms) {
        accountNumber = extractAccountNumber(sms);
        amountText = extractAmount(sms);
        remainAmountText = extractBalance(sms);
        timeText = extractDate(sms);
        clockText = extractTime(sms);

        switch (BankRegistry.getInstance().getDefaultBankId()) {
            case "19":
            case "33":
                parseSmsFormatTwo(sms);
                break;
            case "31":
                parseSmsFormatOne(sms);
                break;
        }
    }

    public void parseSmsFormatOne(String sms) {
        try {
            String remain = sms.substring(sms.indexOf(getString(R.string.sms_title)) +
                    getString(R.string.sms_title).length() + 2);
            smsTitle = getString(R.string.sms_title);

            // The first marker found decides the type. The fallback account number is the text
            // between the marker and the first newline of remain, so the marker must come before
            // that newline.
            if (remain.contains("\u0628\u0631\u062f\u0627\u0634\u062a \u0648\u062c\u0647 \u0627\u0632"))  {
                if (TextUtils.isEmpty(accountNumber))
                    accountNumber = remain.substring(remain.indexOf("\u0628\u0631\u062f\u0627\u0634\u062a \u0648\u062c\u0647 \u0627\u0632") + "\u0628\u0631\u062f\u0627\u0634\u062a \u0648\u062c\u0647 \u0627\u0632".length(),
                            remain.indexOf("\n")).trim();
                transactionType = "\u0628\u0631\u062f\u0627\u0634\u062a ";
            }
            else if (remain.contains("\u0648\u0627\u0631\u06cc\u0632 \u0628\u0647")) {
                if (TextUtils.isEmpty(accountNumber))
                    accountNumber = remain.substring(remain.indexOf("\u0648\u0627\u0631\u06cc\u0632 \u0628\u0647") + "\u0648\u0627\u0631\u06cc\u0632 \u0628\u0647".length(),
                            remain.indexOf("\n")).trim();
                transactionType = "\u0648\u0627\u0631\u06cc\u0632 ";
            }
            else return;

            String[] rows = remain.split("\n");
            if (TextUtils.isEmpty(amountText)) {
                int shit = rows[1].indexOf(getString(R.string.sms_amount_title));
                if (shit != -1)
                    amountText = rows[1].substring(
                            shit + getString(R.string.sms_amount_title).length())
                            .trim();
            }
            if (TextUtils.isEmpty(remainAmountText)) {
                int shit = rows[3].indexOf(getString(R.string.sms_remain_amount_title));
                if (shit != -1)
                    remainAmountText = rows[3].substring(
                            shit + getString(R.string.sms_remain_amount_title).length())
                            .trim();
            }
            // Withdrawal-marked amounts are made negative, so parseAmount and the duplicate check
            // see a signed value.
            if (transactionType.equals("\u0628\u0631\u062f\u0627\u0634\u062a ") && !amountText.contains("-")) {
                amountText = "-" + amountText;
            }
            if (TextUtils.isEmpty(timeText)) {
                timeText = rows[2].trim();
                parseSlashDateTime();
            } else {
                parseShortDate();
            }

            amount = parseAmount(amountText);
            balance = parseAmount(remainAmountText);
            saveTransaction();
            Logger.debug("smsTitle", smsTitle);
            Logger.debug("smsDeposit", accountNumber);
            Logger.debug("smsAmount", amountText);
            Logger.debug("smsType", transactionType);
            Logger.debug("smsRemainAmount", remainAmountText);
            Logger.debug("smsTime", timeText);
            Logger.debug("sms transactionAmount", amount + "");
            Logger.debug("sms remainAmount", balance + "");
        } catch (Exception e) {
            Logger.error("sms parse error", "unable to parse sms");
        }
    }

    public final void parseSmsFormatTwo(String sms) {
        try {
            boolean isParseDateTime = true;
            String remain = sms.substring(sms.indexOf(getString(R.string.sms_title)) +
                    getString(R.string.sms_title).length() + (sms.contains("*") ? 2 : 1));
            smsTitle = getString(R.string.sms_title);
            if (remain.contains("\u0648\u0627\u0631\u06cc\u0632 \u0628\u0647"))  {
                if (TextUtils.isEmpty(accountNumber))
                    accountNumber = remain.substring(remain.indexOf("\u0648\u0627\u0631\u06cc\u0632 \u0628\u0647") + "\u0648\u0627\u0631\u06cc\u0632 \u0628\u0647".length(),
                            remain.indexOf("\n")).trim();
                transactionType = "\u0648\u0627\u0631\u06cc\u0632 ";
            }
            else if (remain.contains("\u0648\u0627\u0631\u06cc\u0632 \u0633\u0648\u062f \u0628\u0647 \u0633\u067e\u0631\u062f\u0647"))  {
                if (TextUtils.isEmpty(accountNumber))
                    accountNumber = remain.substring(remain.indexOf("\u0648\u0627\u0631\u06cc\u0632 \u0633\u0648\u062f \u0628\u0647 \u0633\u067e\u0631\u062f\u0647") + "\u0648\u0627\u0631\u06cc\u0632 \u0633\u0648\u062f \u0628\u0647 \u0633\u067e\u0631\u062f\u0647".length(),
                            remain.indexOf("\n")).trim();
                transactionType = "\u0648\u0627\u0631\u06cc\u0632 \u0633\u0648\u062f \u0628\u0647 \u0633\u067e\u0631\u062f\u0647";
            }
            else if (remain.contains("\u0628\u0631\u062f\u0627\u0634\u062a \u0627\u0632"))  {
                if (TextUtils.isEmpty(accountNumber))
                    accountNumber = remain.substring(remain.indexOf("\u0628\u0631\u062f\u0627\u0634\u062a \u0627\u0632") + "\u0628\u0631\u062f\u0627\u0634\u062a \u0627\u0632".length(),
                            remain.indexOf("\n")).trim();
                transactionType = "\u0628\u0631\u062f\u0627\u0634\u062a ";
            } else if (remain.contains("\u067e\u0631\u062f\u0627\u062e\u062a \u0642\u0628\u0636 \u062a\u0644\u0641\u0646 \u0647\u0645\u0631\u0627\u0647")){
                transactionType = getString(R.string.sms_transaction_type_pay_bill);
                // Clearing this flag skips the entire block below, so messages of this type set
                // transactionType but save nothing.
                isParseDateTime = false;
            } else if (remain.contains("\u0628\u0627\u0628\u062a \u06a9\u062f \u0631\u0647")) {
                transactionType = "\u0628\u0631\u062f\u0627\u0634\u062a \u067e\u0627\u06cc\u0627 ";
            }
            else if (remain.contains("\u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0635\u0644") || remain.contains("\u062f\u0631\u064a\u0627\u0641\u062a \u0627\u0635\u0644")) {
                transactionType = "\u0627\u0642\u0633\u0627\u0637 ";
            } else {
                String[] rows = remain.split("\n");
                if (rows.length >= 4) {
                    if (rows[3].matches("[^\\d]+"))
                        transactionType = rows[3];
                    else if (rows[2].matches("[^\\d]+"))
                        transactionType = rows[2];
                    else
                        return;
                } else {
                    return;
                }
            }
            if (isParseDateTime) {
                String[] rows = remain.split("\n");
                if (TextUtils.isEmpty(amountText)) {
                    // The amount is sliced from 4 characters past where the label starts. The
                    // balance uses 5 and the time 6, rather than each label's length.
                    int shit = rows[1].indexOf(getString(R.string.sms_amount_title));
                    if (shit != -1)
                        amountText = rows[1].substring(shit + 4).trim();
                }
                if (TextUtils.isEmpty(remainAmountText)) {
                    int shit = rows[2].indexOf(getString(R.string.sms_remain_amount_title));
                    if (shit != -1)
                        remainAmountText = rows[2].substring(shit + 5).trim();
                }

                if (transactionType.equals("\u0628\u0631\u062f\u0627\u0634\u062a ") && !amountText.contains("-")) {
                    amountText = "-" + amountText;
                }


                if (!(TextUtils.isEmpty(timeText) || TextUtils.isEmpty(clockText))) { // if has both date and time
                    parseShortDate();
                } else {
                    if (remain.contains(getString(R.string.sms_time_title))) {
                        int shit = rows[3].indexOf(getString(R.string.sms_time_title));
                        if (shit != -1)
                            timeText = rows[3].substring(shit + 6).trim();
                    } else {
                        timeText = rows[3];
                    }
                    parseDateTime();
                }
                // A missing amount or balance, or an amount of zero, ends the method without
                // saving.
                if (amountText == null || remainAmountText == null) {
                    return;
                }
                amount = parseAmount(amountText);
                balance = parseAmount(remainAmountText);
                if (amount == 0){
                    return;
                }
                saveTransaction();
                Logger.debug("smsTitle", smsTitle);
                Logger.debug("smsDeposit", accountNumber);
                Logger.debug("smsAmount", amountText);
                Logger.debug("smsType", transactionType);
                Logger.debug("smsRemainAmount", remainAmountText);
                Logger.debug("smsTime", timeText);
                Logger.debug("sms transactionAmount", amount + "");
                Logger.debug("sms remainAmount", balance + "");
            }
        } catch (Exception e) {
            Logger.error("sms parse error", "unable to parse sms");
        }
    }

    /**
     * Does nothing when the sms_parse_enable resource is false. The first run only records the
     * newest matching message id and parses nothing, so only messages that arrive afterwards are
     * handled. If no matching message exists yet, the id stays 0 and the next call repeats this
     * step.
     */
    public void fetchNewSms() {
        if (!(MBankApplication.appContext.getResources().getBoolean(R.bool.sms_parse_enable)))
            return;
        String selection = buildSenderFilter();
        if (PreferenceStore2.getLong("L_S_I", 0) == 0) {
            Cursor cur = MBankApplication.appContext.getContentResolver()
                    .query(Uri.parse("content://sms/inbox"),
                            new String[]{"_id"},
                            selection,
                            null,
                            "_id DESC");
            if (cur.moveToFirst()) {
                long id = cur.getLong(cur.getColumnIndex("_id"));
                PreferenceStore2.putLong("L_S_I", id);
            }
            cur.close();
        } else {
            Cursor cur = MBankApplication.appContext.getContentResolver()
                    .query(Uri.parse("content://sms/inbox"),
                            new String[]{"_id", "address", "date", "body"},
                            selection + " AND _id > " + PreferenceStore2.getLong("L_S_I", 0),
                            null,
                            "_id ASC");
            if (cur.moveToFirst()) {
                do {
                    long id = cur.getLong(cur.getColumnIndex("_id"));
                    // The id is stored before parsing, so a message is never processed twice even
                    // if its parsing fails.
                    PreferenceStore2.putLong("L_S_I", id);
                    String sms = cur.getString(cur.getColumnIndex("body"));
                    // Converts every character_ye_arabic string to character_ye_persian so the
                    // escaped literals used for matching meet a single form of the letter.
                    sms = sms.replace(getString(R.string.character_ye_arabic), getString(R.string.character_ye_persian));
                    Logger.info("SMS id" + id, sms);
                    parseSms(sms);
                } while (cur.moveToNext());
            }
            cur.close();
        }
    }

    /**
     * updates the card last blocked amount and last balance
     */
    public final void updateAccountCard() {
        AccountManager manager = AccountManager.getInstance();
        AccountCard accountCard = manager.getAccountCard(accountNumber);
        // If no card matches accountNumber, nothing changes.
        if (accountCard == null)
            return;
        // Only messages newer than the card's last update change it, so replaying older messages
        // never replaces a newer balance. An equal timestamp is also skipped.
        if (timeMillis <= accountCard.getLastUpdated())
            return;
        accountCard.setLastBalance(balance);
        long lastBlockedAmount = accountCard.getLastBlockedAmount();
        // Any nonzero stored blocked amount becomes -1, and zero stays 0.
        lastBlockedAmount = lastBlockedAmount != 0 ? -1 : 0;
        accountCard.setLastBlockedAmount(lastBlockedAmount);
        // Advancing lastUpdated means the next message must be strictly newer to change the card.
        accountCard.setLastUpdated(timeMillis);
        accountCard.save();
    }
}
