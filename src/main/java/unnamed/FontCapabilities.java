package unnamed;

import android.content.Context;

/**
 * What the device's font can render of Persian text. TypefaceManager reads it only before Android
 * 3.0 (API 11); on later versions the platform shapes the text and this is never loaded. Until
 * load() runs, isReady() is false.
 */
public class FontCapabilities {

    public static final FontCapabilities instance = new FontCapabilities();
    private boolean ready = false;

    /**
     * Marks the capabilities as known. On the versions the app runs on, the platform font renders
     * joined, right-to-left Persian text with its own digits and punctuation, so no check reports
     * a fault.
     */
    public void load(Context context) {
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isRtlFontBroken() {
        return false;
    }

    public boolean isRtlSpacingBroken() {
        return false;
    }

    public boolean isGappedFont() {
        return false;
    }

    public boolean convertsDigits() {
        return true;
    }

    public boolean convertsPunctuation() {
        return true;
    }
}
