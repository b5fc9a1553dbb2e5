package unnamed;

import android.graphics.Typeface;

import com.lannedor.mbank.MBankApplication;

import java.util.HashMap;

/**
 * Typefaces of the app's assets by path (e.g. "fonts/sans_n.ttf"), each loaded once. A path with
 * no font gives null.
 */
public class FontProvider {

    private static FontProvider instance;

    private final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static FontProvider getInstance() {
        if (instance == null)
            instance = new FontProvider();
        return instance;
    }

    public Typeface getTypeface(String fontname) {
        if (fontname == null)
            return null;
        if (!typefaces.containsKey(fontname)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(MBankApplication.appContext.getAssets(), fontname);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            typefaces.put(fontname, typeface);
        }
        return typefaces.get(fontname);
    }
}
