package unnamed;

import android.graphics.Typeface;

/**
 * The typefaces of the com.lannedor.ui views by asset path; FontProvider loads them.
 */
public class FontManager {

    private static FontManager instance;

    public static FontManager getInstance() {
        if (instance == null)
            instance = new FontManager();
        return instance;
    }

    public Typeface getTypefaceByName(String fontName) {
        return FontProvider.getInstance().getTypeface(fontName);
    }

    /**
     * The same font for Persian and other text.
     */
    public Typeface getTypeface(String fontName, boolean isFarsi) {
        return getTypefaceByName(fontName);
    }
}
