package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Shows and hides panels and fields of a screen, and its soft keyboard.
 */
public class KeyboardUtil {

    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    public static void showView(View view) {
        expand(view);
    }

    public static void hideView(View view) {
        collapse(view);
    }

    /**
     * Shows the view for duration milliseconds, then hides it.
     */
    public static void showTemporarily(TextView view, long duration) {
        view.setVisibility(View.VISIBLE);
        view.postDelayed(() -> view.setVisibility(View.GONE), duration);
    }

    /**
     * Hides the keyboard of the window the view is in.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null)
            hideKeyboard(view);
    }
}
