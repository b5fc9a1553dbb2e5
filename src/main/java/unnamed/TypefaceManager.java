package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

/**
 * Manages typeface
 */
public class TypefaceManager {

    public static TypefaceManager instance = new TypefaceManager();

    public boolean initialized = false;
    public boolean enabled = false;
    public boolean fixBidi = false;
    public Context appContext;
    public boolean keepDigits = false;
    public boolean keepPunctuation = false;
    public boolean useNativeFont = true;

    /**
     * Process and fix given text with current settings
     *
     * @param originalText given text to process
     * @return fixed text if needed.
     */

    public String processText(String originalText) {
        // When disabled, the input is returned unchanged, including null.
        if (!enabled)
            return originalText;
        return TextShaper.process(originalText, fixBidi, keepDigits, keepPunctuation);
    }

    /**
     * Process and fix given text with default settings
     *
     * @param originalText given text to process
     * @return fixed text if needed.
     */

    public String processTextDefault(String originalText) {
        if (!enabled)
            return originalText;
        // Defaults: the bidi fix is on, and digits and punctuation are not kept.
        return TextShaper.process(originalText, true, false, false);
    }

    /**
     * Initialize TypefaceManager with given settings. Once initialized, further calls return true at once.
     *
     * @param context {@link Context} to load typeface
     * @param face    {@link Typeface} handed to the font loader
     * @param ttf     stored as {@code useNativeFont}
     * @return false if the font check was started on the given activity, true otherwise.
     */

    public boolean init(Context context, Typeface face, boolean ttf) {

        // Once initialized, returns true without reading the new arguments.
        if (initialized)
            return true;

        appContext = context.getApplicationContext();
        useNativeFont = ttf;

        // The platform shapes the text on Honeycomb and later. This branch leaves initialized
        // false, so every call repeats it and overwrites appContext and useNativeFont.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            enabled = false;
            TextShaper.setNativeMode(true);
            return true;
        }

        FontCapabilities.instance.load(appContext);

        if (FontCapabilities.instance.isReady()) {
            // Both RTL checks broken: disabled. Gapped font: enabled without the bidi fix.
            // Otherwise: enabled with the bidi fix.
            if (FontCapabilities.instance.isRtlFontBroken() && FontCapabilities.instance.isRtlSpacingBroken())
                enabled = false;
            else if (FontCapabilities.instance.isGappedFont())
                enabled = true;
            else {
                enabled = true;
                fixBidi = true;
            }

            // Digits are kept when the font does not convert them; the same rule applies to
            // punctuation.
            keepDigits = !FontCapabilities.instance.convertsDigits();
            keepPunctuation = !FontCapabilities.instance.convertsPunctuation();

            TextShaper.setNativeMode(false);
            initialized = true;
            return true;
        } else if (context instanceof Activity) {
            FontLoader fontLoader = new FontLoader();
            fontLoader.load((Activity) context, face);
            return false;
        }

        // Reached for a non-activity context whose font check is not ready; returns true although
        // shaping stays disabled.
        return true;
    }


}
