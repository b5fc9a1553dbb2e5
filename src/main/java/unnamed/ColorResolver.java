package unnamed;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colour resources as colours.
 */
public class ColorResolver {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
