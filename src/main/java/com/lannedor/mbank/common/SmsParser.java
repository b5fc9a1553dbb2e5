/*
 * Reads banking SMS messages from the device inbox and turns each one into a saved transaction
 * record. scanInbox selects inbox rows whose sender matches the configured provider numbers and
 * whose id is above the last processed id kept in preferences, and passes each body to parse.
 * parse picks a format-specific parser by the default bank id. Each parser splits the text into
 * lines, fills the shared sms* fields, and turns amounts and the Persian-calendar date into
 * transactionAmount, remainAmount and transactionTimestamp. It then calls createTransaction, which
 * skips likely duplicates, saves a transaction and may update the account balance; the fields
 * carry state between these steps, so one message must finish before the next starts.
 */
package com.lannedor.mbank.common;

import android.database.Cursor;
import android.net.Uri;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.BillType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.util.SharedPreferencesUtil;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.sahandrc.calendar.PersianCalendar;

import java.util.ArrayList;

/**
 * Process-wide singleton whose instance fields hold the values of the message currently being
 * parsed; each parser overwrites them, and the time converters and createTransaction read them
 * back.
 */
public class SmsParser {
    /**
     * Created lazily by getInstance with a plain null check and no locking.
     */
    private static SmsParser instance;
    private String smsDeposit;
    private String smsAmount;
    private String smsRemainAmount;
    private String smsDate;
    private String smsTime;
    private String smsTitle;
    private String smsType;
    /**
     * Set by scanInbox from the cursor row before parse is called; parse and the duplicate branch
     * of createTransaction store it as the last processed id.
     */
    private long smsId;
    /**
     * Epoch milliseconds produced by one of the get*SmsStyleTime methods from smsDate (and smsTime
     * for the format with a separate time line).
     */
    private long transactionTimestamp;
    /**
     * Signed amount: the parsers prefix a withdrawal with "-", so getSmsStyleAmount returns a
     * negative value for it, and createTransaction's fallback branch uses the sign to choose
     * between deposit and withdrawal.
     */
    private long transactionAmount;
    private long remainAmount;
    /**
     * Rebuilt by scanInbox on every call from the provider number resource.
     */
    private String smsAddressQuery = "";
    private static final String HEKMAT_WITHDRAW = "برداشت وجه از";
    private static final String HEKMAT_DEPOSIT = "واريز به";
    private static final String HEKMAT_BILL = "شناسه قبض";
    /**
     * Preferences key for the highest processed SMS id; a stored value of 0 means no baseline has
     * been recorded yet.
     */
    public static final String LAST_SMS_ID = "L_S_I";

    public static SmsParser getInstance() {
        if (instance == null) {
            instance = new SmsParser();
        }
        return instance;
    }

    public void scanInbox() {
        // Parsing is switched off entirely by a boolean resource, in which case the stored id is
        // neither read nor changed.
        if (!MBankApplication.appContext.getResources().getBoolean(R.bool.sms_parse_enable)) {
            return;
        }

        smsAddressQuery = getSmsAddressQuery();
        // First run only records the newest matching message id as a baseline and parses nothing,
        // so messages that were already in the inbox never become transactions.
        if (SharedPreferencesUtil.loadLong(LAST_SMS_ID, 0) == 0) {
            Cursor cursor = MBankApplication.appContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"_id"}, smsAddressQuery, null, "_id DESC");
            // If no matching message exists, the key stays 0 and the next scan again tries to take
            // a baseline.
            if (cursor.moveToFirst()) {
                SharedPreferencesUtil.saveLong(LAST_SMS_ID, cursor.getLong(cursor.getColumnIndex("_id")));
            }
            cursor.close();
        } else {
            // Later runs fetch only matching rows with an id above the stored one, in ascending id
            // order, so the stored id moves forward one message at a time as parse saves it.
            Cursor cursor = MBankApplication.appContext.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"_id", "address", "date", "body"}, new StringBuilder(smsAddressQuery).append(" AND ").
                            append("_id")
                            .append(" > ").append(SharedPreferencesUtil.loadLong(LAST_SMS_ID, 0))
                            .toString(), null, "_id ASC");

            if (cursor.moveToFirst()) {
                do {
                    smsId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String msgData = cursor.getString(cursor.getColumnIndex("body"));
                    AppLog.logI("SMS id" + smsId, msgData);
                    // parse saves smsId after each message, so progress is kept even if a later
                    // row in this loop fails.
                    parse(msgData);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

    }

    /**
     * Synchronized because the parsers and createTransaction share the instance fields.
     */
    public synchronized void parse(String msgBody) {
        // A bank id other than "31", "33" or "19" runs no parser, but the id below is still saved,
        // so the message is skipped for good.
        switch (BankInfoManager.DEFAULT_BANK_ID) {
            case "31":
                parseHekmatSms(msgBody);
                break;
            case "33":
                parseMehrSms(msgBody);
                break;
            case "19":
                parseSinaSms(msgBody);
                break;
        }
        // Runs even after a parser returned early or caught an exception, so a message that cannot
        // be parsed is never retried.
        SharedPreferencesUtil.saveLong(LAST_SMS_ID, smsId);
    }

    public void parseHekmatSms(String msgBody) {
        try {
            boolean billTransaction = false;
            // Content starts two characters after the first occurrence of the title resource text
            // in the body.
            int startIndex = msgBody.indexOf(getString(R.string.sms_title)) + getString(R.string.sms_title).length() + 2;
            String content = msgBody.substring(startIndex);
            smsTitle = getString(R.string.sms_title);
            if (content.contains(HEKMAT_WITHDRAW)) {
                // Account text is whatever lies between the marker and the first newline of the
                // content, trimmed.
                smsDeposit = content.substring(content.indexOf(HEKMAT_WITHDRAW) + HEKMAT_WITHDRAW.length(), content.indexOf("\n")).trim();
                smsType = "برداشت ";
            } else {
                if (content.contains(HEKMAT_DEPOSIT)) {
                    smsDeposit = content.substring(content.indexOf(HEKMAT_DEPOSIT) + HEKMAT_DEPOSIT.length(), content.indexOf("\n")).trim();
                    smsType = "واريز ";
                } else {
                    // A message with neither marker saves nothing and leaves the fields holding
                    // the previous message's values.
                    return;
                }
            }

            if (!billTransaction) {
                String[] smsParts = content.split("\n");
                smsAmount = smsParts[1].substring(smsParts[1].indexOf(getString(R.string.sms_amount_title)) + getString(R.string.sms_amount_title).length()).trim();
                smsRemainAmount = smsParts[3].substring(smsParts[3].indexOf(getString(R.string.sms_remain_amount_title)) + getString(R.string.sms_remain_amount_title).length()).trim();
                if (smsType.equals("برداشت ")) {
                    // The minus sign added here is what makes getSmsStyleAmount return a negative
                    // amount for withdrawals.
                    smsAmount = "-" + smsAmount;
                }
                smsDate = smsParts[2].trim();
                transactionAmount = getSmsStyleAmount(smsAmount);
                remainAmount = getSmsStyleAmount(smsRemainAmount);
                getHekmatSmsStyleTime();
                createTransaction();
                AppLog.logD("smsTitle", smsTitle);
                AppLog.logD("smsDeposit", smsDeposit);
                AppLog.logD("smsAmount", smsAmount);
                AppLog.logD("smsType", smsType);
                AppLog.logD("smsRemainAmount", smsRemainAmount);
                AppLog.logD("smsTime", smsDate);
                AppLog.logD("sms transactionAmount", transactionAmount + "");
                AppLog.logD("sms remainAmount", remainAmount + "");
            }
        } catch (Exception e) {
            // Any failure, such as a missing line, a missing label or a non-numeric part, ends up
            // here; nothing is saved for the message.
            AppLog.logE("sms parse error", "unable to parse sms");
        }
    }

    public void parseMehrSms(String msgBody) {
        try {
            String[] smsParts = msgBody.split("\n");
            for (String smsPart : smsParts) {
                AppLog.logD("sms part", smsPart);
            }
            // Every line is trimmed first so that the fixed offsets below count from the first
            // visible character.
            for (int i = 0; i < smsParts.length; i++) {
                smsParts[i] = smsParts[i].trim();
            }
            smsTitle = smsParts[0];
            // Expects at least seven lines in the order title, account, amount, type, balance,
            // date, time; each value is taken a fixed number of characters past its label and
            // trimmed.
            smsDeposit = smsParts[1].substring(smsParts[1].indexOf(getString(R.string.sms_deposit_title)) + 5).trim();
            smsAmount = smsParts[2].substring(smsParts[2].indexOf(getString(R.string.sms_amount_title)) + 5).trim();
            // The whole type line is kept as smsType and later compared with the type string
            // resources in createTransaction.
            smsType = smsParts[3];
            smsRemainAmount = smsParts[4].substring(smsParts[4].indexOf(getString(R.string.sms_remain_amount_title)) + 6).trim();
            smsDate = smsParts[5].substring(smsParts[5].indexOf(getString(R.string.sms_date_title)) + 6).trim();
            smsTime = smsParts[6].substring(smsParts[6].indexOf(getString(R.string.sms_time_title)) + 5).trim();
            transactionAmount = getSmsStyleAmount(smsAmount);
            remainAmount = getSmsStyleAmount(smsRemainAmount);
            getMehrSmsStyleTime();
            createTransaction();
        } catch (Exception e) {
            AppLog.logE("sms parse error", "unable to parse sms");
        }
    }

    private void parseSinaSms(String msgBody) {
        try {
            boolean billTransaction = false;
            // Content starts a fixed 12 characters after the start of the title text.
            int startIndex = msgBody.indexOf(getString(R.string.sms_title)) + 12;
            String content = msgBody.substring(startIndex);
            smsTitle = getString(R.string.sms_title);
            if (content.contains("واريز به")) {
                smsDeposit = content.substring(content.indexOf("واريز به") + "واريز به".length(), content.indexOf("\n")).trim();
                smsType = "واريز ";
            } else {
                if (content.contains("واريز سود به سپرده")) {
                    smsDeposit = content.substring(content.indexOf("واريز سود به سپرده") + "واريز سود به سپرده".length(), content.indexOf("\n")).trim();
                    smsType = "واريز سود به سپرده";

                } else if (content.contains("برداشت از")) {
                    smsDeposit = content.substring(content.indexOf("برداشت از") + "برداشت از".length(), content.indexOf("\n")).trim();
                    smsType = "برداشت ";
                } else {
                    // A bill-payment message only sets smsType and the flag; with billTransaction
                    // true the block below is skipped, so no transaction is created.
                    if (content.contains("پرداخت قبض تلفن همراه")) {
                        smsType = getString(R.string.sms_transaction_type_pay_bill);
                        billTransaction = true;
                    } else {
                        return;
                    }
                }
            }

            if (!billTransaction) {
                String[] smsParts = content.split("\n");
                smsAmount = smsParts[1].substring(smsParts[1].indexOf(getString(R.string.sms_amount_title)) + 4).trim();
                smsRemainAmount = smsParts[2].substring(smsParts[2].indexOf(getString(R.string.sms_remain_amount_title)) + 5).trim();
                if (smsType.equals("برداشت ")) {
                    smsAmount = "-" + smsAmount;
                }
                if (content.contains(getString(R.string.sms_time_title))) {
                    smsDate = smsParts[3].substring(smsParts[3].indexOf(getString(R.string.sms_time_title)) + 6).trim();
                } else {
                    smsDate = smsParts[3];
                }
                transactionAmount = getSmsStyleAmount(smsAmount);
                remainAmount = getSmsStyleAmount(smsRemainAmount);
                getSinaSmsStyleTime();
                createTransaction();
                AppLog.logD("smsTitle", smsTitle);
                AppLog.logD("smsDeposit", smsDeposit);
                AppLog.logD("smsAmount", smsAmount);
                AppLog.logD("smsType", smsType);
                AppLog.logD("smsRemainAmount", smsRemainAmount);
                AppLog.logD("smsTime", smsDate);
                AppLog.logD("sms transactionAmount", transactionAmount + "");
                AppLog.logD("sms remainAmount", remainAmount + "");
            }
        } catch (Exception e) {
            AppLog.logE("sms parse error", "unable to parse sms");
        }
    }

    private void createTransaction() {
        // Looks up saved transactions for the new timestamp, passing 10 as the second argument to
        // AppDataSource.
        ArrayList<TransactionHistory> recentTransactions = AppDataSource.getInstance().getTransactionsByTimeRange(transactionTimestamp,
                10);
        boolean duplicate = false;
        if (!recentTransactions.isEmpty()) {
            for (TransactionHistory each : recentTransactions) {
                // A match on amount alone marks the message as a duplicate; the loop keeps going
                // but the result stays true.
                if (each.getAmount() == transactionAmount) {
                    duplicate = true;
                    SharedPreferencesUtil.saveLong(LAST_SMS_ID, smsId);
                }
            }
        }
        if (!duplicate) {
            // smsType is matched against type string resources in a fixed order, and the first
            // match picks the builder and title.
            if (smsType.equals(getString(R.string.sms_transaction_type_atm_withdraw))) {
                TransactionHistory.WithdrawTransactionBuilder builder = new TransactionHistory.WithdrawTransactionBuilder();
                TransactionHistory transactionHistory = builder.targetName("")
                        .target("").title(getString(R.string.withdraw)).status(TransactionStatus.DONE).amount(transactionAmount).date(transactionTimestamp).note("").sourceType(AccountType.DEPOSIT.getCode())
                        .source(smsDeposit)
                        .transactionDescription(smsType).build();
                AppDataSource.getInstance().saveTransaction(transactionHistory);
            } else if (smsType.equals(getString(R.string.sms_transaction_type_internet_deposit))) {
                TransactionHistory.TransferTransactionBuilder builder = new TransactionHistory.TransferTransactionBuilder(false);
                TransactionHistory transactionHistory = builder.peopleId(People.NO_PERSON_ID).target("").targetType(AccountType.UNKNOWN.getCode())
                        .targetName("").title(getString(R.string.internet_transfer)).amount(transactionAmount).date
                        (transactionTimestamp).trackId("").source(smsDeposit)
                        .sourceType(AccountType.DEPOSIT.getCode())
                        .status(TransactionStatus.DONE).transactionDescription(smsType).trackId("").build();
                AppDataSource.getInstance().saveTransaction(transactionHistory);
            } else if (smsType.equals(getString(R.string.sms_transaction_type_shop))) {
                TransactionHistory.ShopTransactionBuilder builder = new TransactionHistory.ShopTransactionBuilder();
                TransactionHistory transactionHistory = builder.targetName("")
                        .target("").title(getString(R.string.shop)).status(TransactionStatus.DONE).amount(transactionAmount).date(transactionTimestamp).note("").sourceType(AccountType.DEPOSIT
                                .getCode())
                        .source(smsDeposit).build();
                AppDataSource.getInstance().saveTransaction(transactionHistory);
            } else if (smsType.equals(getString(R.string.sms_transaction_type_pay_bill))) {
                TransactionHistory.BillTransactionBuilder builder = new TransactionHistory.BillTransactionBuilder();
                TransactionHistory transactionHistory = builder.targetName("")
                        .target("").billId("").paymentId("").billType(BillType.UNKNOWN).trackId("").title(getString(R.string.external_bill_payment))
                        .status(TransactionStatus.DONE).amount(transactionAmount).date(transactionTimestamp)
                        .note("").source(smsDeposit)
                        .build();
                AppDataSource.getInstance().saveTransaction(transactionHistory);
            } else if (smsType.equals(getString(R.string.sms_transaction_type_atm_deposit)) || smsType.equals
                    (getString(R.string.sms_transaction_type_internet_money_transfer)) || smsType.equals(getString(R
                    .string.sms_transaction_type_mobile_deposit))) {
                TransactionHistory.DepositTransactionBuilder builder = new TransactionHistory.DepositTransactionBuilder();
                TransactionHistory transactionHistory = builder.targetName("")
                        .target("").title(getString(R.string.deposit_transaction)).status(TransactionStatus.DONE)
                        .amount(transactionAmount).date(transactionTimestamp).note("")
                        .source(smsDeposit).transactionDescription(smsType).build();
                AppDataSource.getInstance().saveTransaction(transactionHistory);
            } else {
                // When no type matches, the sign decides: an amount above 0 becomes a deposit,
                // while 0 or a negative amount becomes a withdrawal.
                if (transactionAmount > 0) {
                    TransactionHistory.DepositTransactionBuilder builder = new TransactionHistory.DepositTransactionBuilder();
                    TransactionHistory transactionHistory = builder.targetName("")
                            .target("").title(getString(R.string.deposit_sms)).status(TransactionStatus.DONE)
                            .amount(transactionAmount).date(transactionTimestamp).note("")
                            .source(smsDeposit).transactionDescription(smsType).build();
                    AppDataSource.getInstance().saveTransaction(transactionHistory);
                } else {
                    TransactionHistory.WithdrawTransactionBuilder builder = new TransactionHistory.WithdrawTransactionBuilder();
                    TransactionHistory transactionHistory = builder.targetName("")
                            .target("").title(getString(R.string.withdraw_sms)).status(TransactionStatus.DONE)
                            .amount(transactionAmount).date(transactionTimestamp).note("")
                            .source(smsDeposit).transactionDescription(smsType).build();
                    AppDataSource.getInstance().saveTransaction(transactionHistory);
                }
            }
            // Reached only after a transaction was saved, so duplicates never touch the balance.
            updateBalanceIfNeeded();
        }
    }

    private long getSmsStyleAmount(String amount) {
        // The result of StringUtil.getDigitFromText is parsed as a long and negated if the
        // original text has a "-" anywhere; for example, if the helper returns "1500" for
        // "-1,500", the result is -1500. A string with no digits makes parseLong throw, which the
        // calling parser catches.
        long long_amount = Long.parseLong(StringUtil.getDigitFromText(amount));
        return long_amount * (amount.contains("-") ? -1 : 1);
    }

    private void getMehrSmsStyleTime() {
        PersianCalendar personalDate = new PersianCalendar();
        personalDate.setTimeZone(TimeUtil.iranTimeZone);
        String[] dateParts = smsDate.split("/");
        // Date line is year/month/day; the time line has only hours and minutes, so seconds are
        // set to 0.
        personalDate.setPersianDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
        String[] timeParts = smsTime.split(":");
        personalDate.set(PersianCalendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
        personalDate.set(PersianCalendar.MINUTE, Integer.parseInt(timeParts[1]));
        personalDate.set(PersianCalendar.SECOND, 0);
        personalDate.set(PersianCalendar.MILLISECOND, 0);
        // For Persian months 1 to 6 the computed time is moved back one hour; for example, month 3
        // at hour 14 becomes hour 13, while month 7 at hour 14 stays 14.
        if (personalDate.getPersianMonth() <= 6) {
            personalDate.add(PersianCalendar.HOUR_OF_DAY, -1);
        }
        transactionTimestamp = personalDate.getTimeInMillis();
        AppLog.logD("sms converted time", TimeUtil.getFormattedTime(transactionTimestamp, TimeShowType.LONG_DATE_TIME));
    }

    private void getSinaSmsStyleTime() {
        PersianCalendar personalDate = new PersianCalendar();
        personalDate.setTimeZone(TimeUtil.iranTimeZone);

        // Chooses between two date layouts using StringUtil.isStringDigital on the whole date-time
        // text.
        if (StringUtil.isStringDigital(smsDate)) {
            String wholeDate = smsDate.split("-")[0];
            String wholeTime = smsDate.split("-")[1];
            String[] dateParts = wholeDate.split("/");
            String[] timeParts = wholeTime.split(":");
            // This layout is day/month/year, so index 2 is the year and index 0 the day, the
            // reverse of the other parsers; the time must have hours, minutes and seconds.
            personalDate.setPersianDate(Integer.parseInt(dateParts[2]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[0]));
            personalDate.set(PersianCalendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
            personalDate.set(PersianCalendar.MINUTE, Integer.parseInt(timeParts[1]));
            personalDate.set(PersianCalendar.SECOND, Integer.parseInt(timeParts[2]));
            personalDate.set(PersianCalendar.MILLISECOND, 0);
        } else {
            // Other layout: a date and a time separated by ";", where the date words are day,
            // month name, an ignored word at index 2, and year.
            String wholeDate = smsDate.split(";")[0].trim();
            String wholeTime = smsDate.split(";")[1].trim();
            String[] dateParts = wholeDate.split(" ");
            String[] timeParts = wholeTime.split(":");

            // A month name that matches no case below leaves the month at 1; two spellings both
            // map to month 5.
            int monthNumber = 1;
            String month = dateParts[1];
            switch (month) {

                case "فروردين":

                    monthNumber = 1;

                    break;

                case "اردیبهشت":

                    monthNumber = 2;

                    break;

                case "خرداد":

                    monthNumber = 3;

                    break;

                case "تیر":

                    monthNumber = 4;

                    break;

                case "مرداد":

                case "امرداد":

                    monthNumber = 5;

                    break;

                case "شهریور":

                    monthNumber = 6;

                    break;

                case "مهر":

                    monthNumber = 7;

                    break;

                case "آبان":

                    monthNumber = 8;

                    break;

                case "آذر":

                    monthNumber = 9;

                    break;

                case "دی":

                    monthNumber = 10;

                    break;

                case "بهمن":

                    monthNumber = 11;

                    break;

                case "اسفند":

                    monthNumber = 12;

                    break;

            }
            personalDate.setPersianDate(Integer.parseInt(dateParts[3]), monthNumber, Integer.parseInt(dateParts[0]));
            personalDate.set(PersianCalendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
            personalDate.set(PersianCalendar.MINUTE, Integer.parseInt(timeParts[1]));
            personalDate.set(PersianCalendar.SECOND, Integer.parseInt(timeParts[2]));
            personalDate.set(PersianCalendar.MILLISECOND, 0);
        }
        // Same one-hour shift for months 1 to 6 as in the other converters, applied after either
        // layout is read.
        if (personalDate.getPersianMonth() <= 6) {
            personalDate.add(PersianCalendar.HOUR_OF_DAY, -1);
        }
        transactionTimestamp = personalDate.getTimeInMillis();
        AppLog.logD("sms converted time", TimeUtil.getFormattedTime(transactionTimestamp, TimeShowType.LONG_DATE_TIME));
    }

    private void getHekmatSmsStyleTime() {
        PersianCalendar personalDate = new PersianCalendar();
        personalDate.setTimeZone(TimeUtil.iranTimeZone);
        // Expects date and time joined by "-", with year/month/day and hours:minutes:seconds.
        String[] dateTimeParts = smsDate.split("-");
        String wholeDate = dateTimeParts[0];
        String wholeTime = dateTimeParts[1];
        String[] dateParts = wholeDate.split("/");
        personalDate.setPersianDate(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
        String[] timeParts = wholeTime.split(":");
        personalDate.set(PersianCalendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
        personalDate.set(PersianCalendar.MINUTE, Integer.parseInt(timeParts[1]));
        personalDate.set(PersianCalendar.SECOND, Integer.parseInt(timeParts[2]));
        personalDate.set(PersianCalendar.MILLISECOND, 0);
        if (personalDate.getPersianMonth() <= 6) {
            personalDate.add(PersianCalendar.HOUR_OF_DAY, -1);
        }
        transactionTimestamp = personalDate.getTimeInMillis();
        AppLog.logD("sms converted time", TimeUtil.getFormattedTime(transactionTimestamp, TimeShowType.LONG_DATE_TIME));
    }

    public String getSmsAddressQuery() {
        // Builds a WHERE clause such as "(address = '100' OR address = '200')" for resource
        // entries "x100" and "x200".
        String[] addresses = MBankApplication.appContext.getResources().getStringArray(R.array.transaction_sms_provider_number);
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (String s : addresses) {
            // The first character of each configured number is dropped before it is compared with
            // the address column.
            builder.append(new StringBuilder("address").append(" = '").append(s.substring(1)).append("' OR ").toString());
        }
        // Removes the trailing " OR " left by the loop; an empty resource array makes lastIndexOf
        // return -1 and the delete call throw.
        int OR_index = builder.lastIndexOf(" OR ");
        builder.delete(OR_index, OR_index + 4);
        builder.append(")");
        return builder.toString();
    }

    private void updateBalanceIfNeeded() {
        AccountCard accountCard = AccountManager.getInstance().getAccountByDepositNumber(smsDeposit);
        // Balance is replaced only when the account is known and this message is newer than the
        // last update, so an older message processed later cannot overwrite a newer balance.
        if (accountCard != null && transactionTimestamp > accountCard.getLastUpdated()) {
            accountCard.setLastBalance(remainAmount);
            accountCard.setLastUpdated(transactionTimestamp);
            accountCard.save();
        }
    }

    /**
     * Reads string resources through the application context, so it relies on
     * MBankApplication.appContext already being set.
     */
    private String getString(int resId) {
        return MBankApplication.appContext.getString(resId);
    }

    private String[] getStringArray(int resId) {
        return MBankApplication.appContext.getResources().getStringArray(resId);
    }
}
