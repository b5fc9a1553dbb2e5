package unnamed;

import android.app.Activity;
import android.graphics.Typeface;

/**
 * Runs the font check on an activity when TypefaceManager is initialised from one before the
 * capabilities are known (before Android 3.0 only): loads the capabilities and initialises
 * TypefaceManager again with the same typeface.
 */
public class FontLoader {

    public void load(Activity activity, Typeface face) {
        FontCapabilities.instance.load(activity);
        TypefaceManager.instance.init(activity, face, TypefaceManager.instance.useNativeFont);
    }
}
