package unnamed;

/**
 * Amounts as text in the currency of the settings, for bills and shared receipts.
 */
public class AmountUtil {

    public static String format(long amount) {
        return MoneyFormatter.format(amount, false);
    }

    public static String formatAmount(long amount) {
        return format(amount);
    }
}
