package unnamed;

/**
 * Text clean-up for names shown on the receipt.
 */
public class FormatUtils {

    /**
     * Names from the bank may carry the Arabic yeh (U+064A) and kaf (U+0643); they become the
     * Persian letters (U+06CC, U+06A9), the pairs TransactionRepository's search treats as one.
     * Null stays null.
     */
    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('\u064a', '\u06cc').replace('\u0643', '\u06a9');
    }
}
