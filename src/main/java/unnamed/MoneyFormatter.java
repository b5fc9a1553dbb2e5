package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Patterns;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.sina.R;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Static helpers for amounts (rial, or toman when the setting is on), card, IBAN and deposit
 * numbers, digit scripts, input checks and the texts of SMS banking replies.
 */
public class MoneyFormatter {

    // ---------------------------------------------------------------- amounts

    public static SpannableString formatAmount(long amount) {
        return formatAmount(amount, false);
    }

    /**
     * The amount with thousands separators inside the currency holder string, the currency word
     * drawn at 70% size. With signed, a "+" (zero included) or "-" is placed by the holder.
     */
    public static SpannableString formatAmount(long amount, boolean signed) {
        boolean toman = SettingManager.getInstance().isTokenEnabled();
        Context context = MBankApplication.appContext;
        String sign = amount >= 0 ? "+" : "-";
        String number = formatDecimalNumber(Math.abs(amount), toman);

        String text;
        if (signed)
            text = String.format(context.getString(toman ? R.string.toman_singed_amount_holder : R.string.rial_singed_amount_holder), number, sign);
        else
            text = String.format(context.getString(toman ? R.string.toman_amount_holder : R.string.rial_amount_holder), number);

        SpannableString result = new SpannableString(text);
        String unit = context.getString(toman ? R.string.toman : R.string.rial);
        int unitStart = text.indexOf(unit);
        if (unitStart >= 0)
            result.setSpan(new RelativeSizeSpan(0.7f), unitStart, unitStart + unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * Account balances are kept in rials, so the currency code does not change the text.
     */
    public static SpannableString formatAmount(long amount, String currency) {
        return formatAmount(amount);
    }

    /**
     * The text must be a plain integer.
     */
    public static SpannableString formatAmount(String amount) {
        return formatAmount(Long.parseLong(amount));
    }

    public static SpannableString formatBalance(long balance, String currency) {
        return formatAmount(balance, currency);
    }

    public static SpannableString formatWithCurrency(long amount) {
        return formatAmount(amount);
    }

    public static CharSequence formatAmountWithUnit(long amount) {
        return formatAmount(amount);
    }

    public static SpannableString formatEventAmount(long amount, boolean signed) {
        return formatAmount(amount, signed);
    }

    public static String format(long amount, boolean signed) {
        return formatAmount(amount, signed).toString();
    }

    public static String formatMoney(long amount, boolean signed) {
        return format(amount, signed);
    }

    public static String formatMoney(long amount) {
        return format(amount, false);
    }

    public static String formatMoney(String amount) {
        return formatAmount(amount).toString();
    }

    /**
     * In toman mode the last rial digit is dropped (12345 gives "1,234"); values below 10 are
     * shown as a fraction (5 gives "0.5"). ASCII digits and ',' for grouping in every locale.
     */
    private static String formatDecimalNumber(long number, boolean toman) {
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        formatter.setDecimalFormatSymbols(symbols);
        if (!toman)
            return formatter.format(number);
        return number >= 10 ? formatter.format(number / 10) : formatter.format(number / 10f);
    }

    /**
     * Reads an amount typed by the user: digits of any script, grouping commas and other
     * characters are dropped. Empty text gives 0. The value is taken as it stands (no toman
     * conversion).
     */
    public static long parseAmount(String amount) {
        String digits = extractDigits(toEnglishDigits(amount == null ? "" : amount));
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /**
     * A count with thousands separators, e.g. 12345 gives "12,345".
     */
    public static String formatNumber(long number) {
        return String.format(Locale.US, "%,d", number);
    }

    /**
     * A number typed or stored in Persian or Arabic digits, in ASCII digits.
     */
    public static String formatNumber(String number) {
        return toEnglishDigits(number);
    }

    public static String normalize(String number) {
        return toEnglishDigits(number);
    }

    public static String toEnglishDigits(String text) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= 0x6f0 && c <= 0x6f9)
                sb.setCharAt(i, (char) (c - 0x6f0 + '0'));
            else if (c >= 0x660 && c <= 0x669)
                sb.setCharAt(i, (char) (c - 0x660 + '0'));
        }
        return sb.toString();
    }

    /**
     * Only ASCII digits are kept.
     */
    public static String extractDigits(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * Left-pads with zeros to size; longer text is returned unchanged ("123", 6 gives "000123").
     */
    public static String padWithZeros(String number, int size) {
        StringBuilder sb = new StringBuilder(number);
        while (sb.length() < size)
            sb.insert(0, '0');
        return sb.toString();
    }

    public static String padWithZeroes(String number, int size) {
        return padWithZeros(number, size);
    }

    // ---------------------------------------------------------------- cards, IBANs, accounts

    /**
     * Groups of four separated by two spaces; a partial number gets only the gaps it reaches
     * ("12345" gives "1234  5").
     */
    public static String formatCardNumber(String cardNumber) {
        StringBuilder sb = new StringBuilder(cardNumber);
        if (sb.length() > 4)
            sb.insert(4, "  ");
        if (sb.length() > 10)
            sb.insert(10, "  ");
        if (sb.length() > 16)
            sb.insert(16, "  ");
        return sb.toString();
    }

    /**
     * formatCardNumber with digits 7 to 12 hidden by '*'.
     */
    public static String formatMaskedCardNumber(String cardNumber) {
        return formatCardNumber(mask(cardNumber));
    }

    /**
     * Groups of four separated by '-'; text that already holds a dash is returned unchanged. At
     * least 12 characters.
     */
    public static String formatPan(String pan) {
        if (pan.contains("-"))
            return pan;
        StringBuilder sb = new StringBuilder(pan);
        sb.insert(4, '-');
        sb.insert(9, '-');
        sb.insert(14, '-');
        return sb.toString();
    }

    /**
     * formatPan with digits 7 to 12 hidden by '*'.
     */
    public static String maskPan(String pan) {
        return formatPan(mask(pan.replace("-", "")));
    }

    private static String mask(String pan) {
        StringBuilder sb = new StringBuilder(pan);
        for (int i = 6; i < Math.min(12, sb.length()); i++)
            sb.setCharAt(i, '*');
        return sb.toString();
    }

    public static String formatAccountNumber(String accountNumber) {
        return accountNumber;
    }

    /**
     * The IBAN text after the "IR" prefix, as the IBAN field holds it. Null gives "".
     */
    public static String formatSheba(String sheba) {
        return sheba == null ? "" : (sheba.startsWith("IR") ? sheba.substring(2) : sheba);
    }

    /**
     * The bank's three-digit code in an IBAN: the characters after "IR" and the two check digits,
     * or after the check digits when there is no prefix.
     */
    public static String getIbanBankCode(String iban) {
        int start = iban.contains("IR") ? 4 : 2;
        return iban.substring(start, start + 3);
    }

    public static String toShebaId(String iban) {
        return getIbanBankCode(iban);
    }

    public static String normalizeIban(String iban) {
        return getIbanBankCode(iban);
    }

    public static String extractIbanAccount(String iban) {
        return getIbanBankCode(iban);
    }

    /**
     * The ISO 13616 check (mod 97 == 1) of "IR" plus 24 digits; the IBAN may come with or
     * without its "IR" prefix.
     */
    public static boolean isValidIban(String iban) {
        String body = iban.length() == 26 ? iban.substring(2) : iban;
        if (!body.matches("\\d+"))
            return false;
        String rotated = body.substring(2) + "1827" + body.substring(0, 2);
        return new BigInteger(rotated).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    /**
     * Whether the IBAN text (after "IR") belongs to the app's own bank.
     */
    public static boolean isShebaOfThisBank(String sheba) {
        BankRegistry registry = BankRegistry.getInstance();
        BankInfo bank = registry.getBankByIban(sheba.substring(2, 5));
        return bank != null && registry.getDefaultBankId().equals(bank.getId());
    }

    /**
     * The transfer target type the server expects: "DEPOSIT", "PAN" for cards, "" otherwise.
     */
    public static String getAccountTypeLabel(AccountType accountType) {
        if (accountType == AccountType.DEPOSIT)
            return "DEPOSIT";
        if (accountType == AccountType.CARD_SHETAB || accountType == AccountType.CARD)
            return "PAN";
        return "";
    }

    public static String getTransferTypeName(AccountType accountType) {
        return getAccountTypeLabel(accountType);
    }

    /**
     * The text shared for a card (its number needs 16 characters) or for a deposit, given as
     * "depositNumber,sheba".
     */
    public static String formatShareText(String title, String info, boolean isCard) {
        Context context = MBankApplication.appContext;
        if (isCard)
            return title + "\nشماره کارت " + BankRegistry.getInstance().getBankTitleByCode(info.substring(0, 6)) + " : \n"
                    + info.substring(0, 4) + "-" + info.substring(4, 8) + "-" + info.substring(8, 12) + "-" + info.substring(12, 16)
                    + "\nتوسط " + context.getString(R.string.bank_name);
        String[] parts = info.split(",");
        return title + "\nشماره حساب : \n" + parts[0] + "\nشبا : \n" + parts[1] + "\nتوسط " + context.getString(R.string.bank_name);
    }

    // ---------------------------------------------------------------- checks

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmpty(String text) {
        return isNullOrEmpty(text);
    }

    public static boolean isEmptyInput(String text) {
        return isNullOrEmpty(text);
    }

    /**
     * Null, empty or only white space.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isBlankNumber(String number) {
        return isBlank(number);
    }

    /**
     * True for a null or empty destination; the transfer screen fills its fields from the
     * destination only when this is false.
     */
    public static boolean isValidDestination(String destination) {
        return isNullOrEmpty(destination);
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True only for a single digit, '/', ':' or '_'.
     */
    public static boolean isNumericDateTime(String text) {
        return text.matches("([0-9/:_])");
    }

    // ---------------------------------------------------------------- messages

    public static String getMinLengthError(int count) {
        return String.format(MBankApplication.appContext.getString(R.string.digit_count_not_enough_error), count);
    }

    public static String getMessage(int count) {
        return getMinLengthError(count);
    }

    public static String getErrorText(int count) {
        return getMinLengthError(count);
    }

    public static String formatMinLength(int count) {
        return getMinLengthError(count);
    }

    /**
     * The name of the period code of a recurring event: 2 month, 4 week, 5 day, "" for others.
     */
    public static String getPeriodTitle(int period) {
        Context context = MBankApplication.appContext;
        switch (period) {
            case 2:
                return context.getString(R.string.month);
            case 4:
                return context.getString(R.string.week);
            case 5:
                return context.getString(R.string.day);
            default:
                return "";
        }
    }

    /**
     * An SMS banking reply is "text,code,message"; a reply without the separator has no code ("").
     */
    public static String getResponseCode(String reply) {
        String separator = String.valueOf(BaseRequest.smsSeparator);
        return reply != null && reply.contains(separator) ? reply.split(separator)[1] : "";
    }

    /**
     * The message field of an SMS banking reply, or the whole reply when it has no code.
     */
    public static String getErrorMessage(String reply) {
        return getResponseCode(reply).isEmpty() ? reply : reply.split(String.valueOf(BaseRequest.smsSeparator))[2];
    }

    /**
     * On success the operation name fills the notification body; on failure it is put before the
     * error message.
     */
    public static String getSmsNotificationText(SmsOperation operation, boolean success, String errorMessage) {
        return success ? String.format(MBankApplication.appContext.getString(R.string.sms_notification_body), getOperationName(operation))
                : getOperationName(operation) + " : " + errorMessage;
    }

    public static String getOperationMessage(SmsOperation operation, boolean success, String errorMessage) {
        return getSmsNotificationText(operation, success, errorMessage);
    }

    public static String getOperationName(SmsOperation operation) {
        Context context = MBankApplication.appContext;
        switch (operation) {
            case CARD_BALANCE:
                return context.getString(R.string.sms_card_balance);
            case DEPOSIT_BALANCE:
                return context.getString(R.string.sms_deposit_balance);
            case CARD_STATEMENT:
                return context.getString(R.string.sms_card_statement);
            case DEPOSIT_STATEMENT:
                return context.getString(R.string.sms_deposit_statement);
            case CARD_TO_PAN_TRANSFER:
                return context.getString(R.string.sms_card_card_transfer);
            case CARD_TO_DEPOSIT_TRANSFER:
                return context.getString(R.string.sms_card_deposit_transfer);
            case DEPOSIT_TRANSFER:
                return context.getString(R.string.sms_deposit_deposit_transfer);
            case PAY_BILL_BY_DEPOSIT:
                return context.getString(R.string.sms_deposit_bill_payment);
            case PAY_BILL_BY_CARD:
                return context.getString(R.string.sms_card_bill_payment);
            case CARD_TOPUP:
                return context.getString(R.string.sms_card_topup);
            case DEPOSIT_TOPUP:
                return context.getString(R.string.sms_deposit_topup);
            case CARD_LOAN:
                return context.getString(R.string.sms_card_loan);
            case DEPOSIT_LOAN:
                return context.getString(R.string.sms_deposit_loan);
            default:
                return context.getString(R.string.sms_transaction);
        }
    }

    /**
     * Turns each "\n" written out as two characters into a line break.
     */
    public static String toDisplayText(String text) {
        return text.replaceAll("\\\\n", "\n");
    }

    /**
     * The traffic of an internet package as the receipt shows it; null gives "".
     */
    public static String formatTraffic(Context context, String traffic) {
        return traffic == null ? "" : traffic;
    }
}
