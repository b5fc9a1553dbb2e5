package unnamed;

/**
 * Text for matching numbers: Persian (U+06F0..) and Arabic-Indic (U+0660..) digits become ASCII
 * digits, and search text loses the separators people type inside numbers.
 */
public class DigitNormalizer {

    private static DigitNormalizer instance;

    public static DigitNormalizer getInstance() {
        if (instance == null)
            instance = new DigitNormalizer();
        return instance;
    }

    public String normalize(String text) {
        return normalizeDigits(text);
    }

    public String normalizeDigits(String text) {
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
     * Drops spaces, '-', '_' and '.' ("1234-5678 90" gives "1234567890").
     */
    public String clearTextForSearch(String text) {
        return text.replaceAll("[\\s\\-_.]", "");
    }
}
