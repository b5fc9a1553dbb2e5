package unnamed;

import java.util.HashMap;

/**
 * Puts Persian and Arabic letters in their joined presentation forms (isolated, final, initial,
 * medial) by their neighbours, lam and alef as one ligature, for the com.lannedor.ui views. Other
 * characters stay as they are; harakat between letters do not break a join.
 */
public class TextReshaper {

    private static final char LAM = '\u0644';
    private static final char TATWEEL = '\u0640';

    /**
     * Each letter, then its isolated, final, initial and medial forms. A letter with two forms
     * joins only the letter before it; hamza joins neither.
     */
    private static final String[] LETTERS = {
            "\u0621\uFE80", "\u0622\uFE81\uFE82", "\u0623\uFE83\uFE84", "\u0624\uFE85\uFE86",
            "\u0625\uFE87\uFE88", "\u0626\uFE89\uFE8A\uFE8B\uFE8C", "\u0627\uFE8D\uFE8E",
            "\u0628\uFE8F\uFE90\uFE91\uFE92", "\u0629\uFE93\uFE94", "\u062A\uFE95\uFE96\uFE97\uFE98",
            "\u062B\uFE99\uFE9A\uFE9B\uFE9C", "\u062C\uFE9D\uFE9E\uFE9F\uFEA0", "\u062D\uFEA1\uFEA2\uFEA3\uFEA4",
            "\u062E\uFEA5\uFEA6\uFEA7\uFEA8", "\u062F\uFEA9\uFEAA", "\u0630\uFEAB\uFEAC", "\u0631\uFEAD\uFEAE",
            "\u0632\uFEAF\uFEB0", "\u0633\uFEB1\uFEB2\uFEB3\uFEB4", "\u0634\uFEB5\uFEB6\uFEB7\uFEB8",
            "\u0635\uFEB9\uFEBA\uFEBB\uFEBC", "\u0636\uFEBD\uFEBE\uFEBF\uFEC0", "\u0637\uFEC1\uFEC2\uFEC3\uFEC4",
            "\u0638\uFEC5\uFEC6\uFEC7\uFEC8", "\u0639\uFEC9\uFECA\uFECB\uFECC", "\u063A\uFECD\uFECE\uFECF\uFED0",
            "\u0641\uFED1\uFED2\uFED3\uFED4", "\u0642\uFED5\uFED6\uFED7\uFED8", "\u0643\uFED9\uFEDA\uFEDB\uFEDC",
            "\u0644\uFEDD\uFEDE\uFEDF\uFEE0", "\u0645\uFEE1\uFEE2\uFEE3\uFEE4", "\u0646\uFEE5\uFEE6\uFEE7\uFEE8",
            "\u0647\uFEE9\uFEEA\uFEEB\uFEEC", "\u0648\uFEED\uFEEE", "\u0649\uFEEF\uFEF0",
            "\u064A\uFEF1\uFEF2\uFEF3\uFEF4", "\u067E\uFB56\uFB57\uFB58\uFB59", "\u0686\uFB7A\uFB7B\uFB7C\uFB7D",
            "\u0698\uFB8A\uFB8B", "\u06A9\uFB8E\uFB8F\uFB90\uFB91", "\u06AF\uFB92\uFB93\uFB94\uFB95",
            "\u06CC\uFBFC\uFBFD\uFBFE\uFBFF",
    };

    /**
     * Each alef, then the isolated and final forms of lam followed by it.
     */
    private static final String[] LAM_ALEF = {
            "\u0622\uFEF5\uFEF6", "\u0623\uFEF7\uFEF8", "\u0625\uFEF9\uFEFA", "\u0627\uFEFB\uFEFC",
    };

    public static final TextReshaper INSTANCE = new TextReshaper();

    private final HashMap<Character, String> forms = new HashMap<>();
    private final HashMap<Character, String> lamAlef = new HashMap<>();

    public TextReshaper() {
        for (String letter : LETTERS)
            forms.put(letter.charAt(0), letter.substring(1));
        for (String alef : LAM_ALEF)
            lamAlef.put(alef.charAt(0), alef.substring(1));
    }

    public String reshape(String text) {
        StringBuilder shaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String letterForms = forms.get(c);
            if (letterForms == null) {
                shaped.append(c);
                continue;
            }
            int before = neighbour(text, i, -1);
            int after = neighbour(text, i, 1);
            boolean joinsBefore = letterForms.length() > 1 && before >= 0 && joinsNext(text.charAt(before));
            if (c == LAM && after == i + 1 && lamAlef.containsKey(text.charAt(after))) {
                shaped.append(lamAlef.get(text.charAt(after)).charAt(joinsBefore ? 1 : 0));
                i = after;
                continue;
            }
            boolean joinsAfter = letterForms.length() == 4 && after >= 0 && joinsPrevious(text.charAt(after));
            shaped.append(letterForms.charAt((joinsBefore ? 1 : 0) + (joinsAfter ? 2 : 0)));
        }
        return shaped.toString();
    }

    /**
     * The index of the nearest character in the direction step that is not a haraka, or -1.
     */
    private int neighbour(String text, int index, int step) {
        int i = index + step;
        while (i >= 0 && i < text.length() && isHaraka(text.charAt(i)))
            i += step;
        return i >= 0 && i < text.length() ? i : -1;
    }

    private boolean isHaraka(char c) {
        return (c >= '\u064B' && c <= '\u065F') || c == '\u0670';
    }

    private boolean joinsNext(char c) {
        return c == TATWEEL || (forms.containsKey(c) && forms.get(c).length() == 4);
    }

    private boolean joinsPrevious(char c) {
        return c == TATWEEL || (forms.containsKey(c) && forms.get(c).length() > 1);
    }
}
