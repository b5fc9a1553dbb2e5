package unnamed;

/**
 * Prepares Persian text for display. TypefaceManager switches it to native mode on Android 3.0
 * (API 11) and later, where the platform shapes and orders right-to-left text itself; in native
 * mode every method returns the text as given. Non-native mode is set only before API 11, which
 * the app does not run on, and does no shaping of its own here.
 */
public class TextShaper {

    public static final TextShaper instance = new TextShaper();
    private static boolean nativeMode = true;

    public static void setNativeMode(boolean nativeMode) {
        TextShaper.nativeMode = nativeMode;
    }

    public static boolean isNativeMode() {
        return nativeMode;
    }

    /**
     * The flags choose the bidi fix and whether digits and punctuation are kept; they matter only
     * to non-native shaping. A null text is returned as null.
     */
    public static String process(String text, boolean fixBidi, boolean keepDigits, boolean keepPunctuation) {
        return text;
    }

    public String prepareText(String text) {
        return text;
    }

    /**
     * For text drawn in one piece (drawText) rather than laid out by a TextView.
     */
    public String prepareRtlText(String text) {
        return text;
    }
}
