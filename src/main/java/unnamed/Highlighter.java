package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

/**
 * Marks the search text in a list row's title. The adapters pass the typed text as suffix and
 * return the title unchanged when it is empty; the text found is set bold wherever it occurs
 * after the prefix (from the start when the prefix is empty or absent).
 */
public final class Highlighter {

    private Highlighter() {
    }

    public static CharSequence highlight(Context context, String input, String prefix, String suffix) {
        if (input == null) {
            return null;
        }
        SpannableString text = new SpannableString(input);
        int from = prefix == null || prefix.isEmpty() || !input.startsWith(prefix) ? 0 : prefix.length();
        for (int i = input.indexOf(suffix, from); i >= 0; i = input.indexOf(suffix, i + suffix.length())) {
            text.setSpan(new StyleSpan(Typeface.BOLD), i, i + suffix.length(), 0);
        }
        return text;
    }
}
