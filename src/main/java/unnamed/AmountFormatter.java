package unnamed;

import android.content.Context;
import android.text.SpannableString;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.TimeUtil;

/**
 * The amount, number and text helpers of the com.lannedor.mbank screens. Most are MoneyFormatter's
 * under the names these screens use. Amounts typed in toman mode are read back in rials.
 */
public class AmountFormatter {

    public static SpannableString formatAmount(long amount) {
        return MoneyFormatter.formatAmount(amount);
    }

    public static SpannableString formatAmount(String amount) {
        return MoneyFormatter.formatAmount(amount);
    }

    public static String formatAmount(long amount, boolean signed) {
        return MoneyFormatter.format(amount, signed);
    }

    public static SpannableString formatAmount(long amount, boolean signed, String currency) {
        return MoneyFormatter.formatAmount(amount, signed);
    }

    public static SpannableString getFormatAmount(long amount) {
        return MoneyFormatter.formatAmount(amount);
    }

    public static SpannableString format(long amount, boolean signed) {
        return MoneyFormatter.formatAmount(amount, signed);
    }

    public static SpannableString format(long amount) {
        return MoneyFormatter.formatAmount(amount);
    }

    /**
     * Reads a typed amount (digits of any script; separators dropped). In toman mode the value is
     * multiplied by 10, so the result is in rials. Empty text gives 0.
     */
    public static long parseAmount(String amount) {
        return MoneyFormatter.parseAmount(amount) * (SettingManager.getInstance().isTokenEnabled() ? 10 : 1);
    }

    public static long parse(String amount) {
        return parseAmount(amount);
    }

    /**
     * The amount of a bill's payment id: the id without its last five characters, in thousands
     * ("1200012345" gives 12000000). Exactly five characters give 0.
     */
    public static long getAmount(String payId) {
        String thousands = payId.substring(0, payId.length() - 5);
        return thousands.isEmpty() ? 0 : Long.parseLong(thousands) * 1000;
    }

    /**
     * The amount in words.
     */
    public static String toWords(long amount) {
        return NumberToWords.toWords(String.valueOf(amount));
    }

    public static String toAmount(String amount) {
        return MoneyFormatter.toEnglishDigits(amount);
    }

    public static String normalize(String text) {
        return MoneyFormatter.toEnglishDigits(text);
    }

    public static String arabicToDecimal(String text) {
        return MoneyFormatter.toEnglishDigits(text);
    }

    /**
     * Passwords and CVV2s go to the server in ASCII digits.
     */
    public static String encode(String text) {
        return MoneyFormatter.toEnglishDigits(text);
    }

    /**
     * ASCII digits turned into Extended Arabic-Indic (Persian) digits.
     */
    public static String convertEnToFa(String text) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= '0' && c <= '9')
                sb.setCharAt(i, (char) (c - '0' + 0x6f0));
        }
        return sb.toString();
    }

    public static String formatCardNumber(String cardNumber) {
        return MoneyFormatter.formatCardNumber(cardNumber);
    }

    public static String formatIban(String iban) {
        return MoneyFormatter.formatSheba(iban);
    }

    public static String normalizeIban(String iban) {
        return MoneyFormatter.getIbanBankCode(iban);
    }

    public static boolean isInvalidIban(String iban) {
        return !MoneyFormatter.isValidIban(iban);
    }

    public static String buildShareText(String title, String info, boolean isCard) {
        return MoneyFormatter.formatShareText(title, info, isCard);
    }

    public static String getTargetTypeDestination(AccountType accountType) {
        return MoneyFormatter.getAccountTypeLabel(accountType);
    }

    public static String getTransferTypeName(AccountType accountType) {
        return MoneyFormatter.getAccountTypeLabel(accountType);
    }

    public static String describeType(AccountType accountType) {
        return MoneyFormatter.getAccountTypeLabel(accountType);
    }

    public static boolean isNullOrEmpty(String text) {
        return MoneyFormatter.isNullOrEmpty(text);
    }

    public static boolean isBlank(String text) {
        return MoneyFormatter.isBlank(text);
    }

    public static boolean isBlankValue(String text) {
        return MoneyFormatter.isBlank(text);
    }

    public static boolean isValid(CharSequence email) {
        return MoneyFormatter.isValidEmail(email);
    }

    public static String unescape(String text) {
        return MoneyFormatter.toDisplayText(text);
    }

    public static String formatTraffic(Context context, String traffic) {
        return MoneyFormatter.formatTraffic(context, traffic);
    }

    public static String formatDate(long time) {
        return TimeUtil.getFormattedTime(time, TimeShowType.SHORT_DATE);
    }

    public static String getPeriodText(int period) {
        return MoneyFormatter.getPeriodTitle(period);
    }

    /**
     * The server's name of an event period code: 2 MONTHLY, 4 WEEKLY, 5 DAILY, "" for others.
     */
    public static String toTermType(int period) {
        switch (period) {
            case 2:
                return "MONTHLY";
            case 4:
                return "WEEKLY";
            case 5:
                return "DAILY";
            default:
                return "";
        }
    }

    /**
     * Why an event in this status cannot be paid now; "" for the states that have no message.
     */
    public static String getStatusMessage(TransactionStatus status) {
        Context context = MBankApplication.appContext;
        switch (status) {
            case DONE:
                return context.getString(R.string.paid_error);
            case PAID:
                return context.getString(R.string.manual_paid_error);
            case LOAN_PAID:
                return context.getString(R.string.loan_paid_error);
            case AUTO_PAID:
                return context.getString(R.string.auto_paid_error);
            case NOT_EXECUTE:
                return context.getString(R.string.in_payment_queue_error);
            case AUTO_EXECUTE:
                return context.getString(R.string.auto_payment_error);
            case PENDING:
                return context.getString(R.string.pending_error);
            case SKIPPED:
                return context.getString(R.string.skipped_error);
            case CANCELED:
                return context.getString(R.string.cancel_error);
            default:
                return "";
        }
    }
}
