package unnamed;

import android.text.SpannableString;

/**
 * Digit, card-number, IBAN and price helpers under the names these screens use; the work is done
 * by MoneyFormatter.
 */
public class StringUtil {

    public static String arabicToDecimal(String text) {
        return MoneyFormatter.toEnglishDigits(text);
    }

    public static String convertToEnglishNumbers(String text) {
        return MoneyFormatter.toEnglishDigits(text);
    }

    public static String getFormattedCardNumber(String cardNumber) {
        return MoneyFormatter.formatCardNumber(cardNumber);
    }

    public static boolean isValidIban(String iban) {
        return MoneyFormatter.isValidIban(iban);
    }

    /**
     * The price (a plain integer) in the currency of the settings.
     */
    public static SpannableString getPriceSpannable(String price) {
        return MoneyFormatter.formatAmount(price);
    }
}
