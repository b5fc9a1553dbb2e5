package unnamed;

import android.content.Context;

/**
 * Screen units for the com.lannedor.ui views.
 */
public class ScreenUtils {

    public static float dp2pixel(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
