package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Shows and hides fields and panels of a screen.
 */
public class ViewVisibilityUtils {

    public static void expand(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        view.setVisibility(View.GONE);
    }

    public static void hide(View view) {
        collapse(view);
    }

    /**
     * Fades the view out, hides it, then tells the listener.
     */
    public static void collapse(View view, AnimatorListenerAdapter listener) {
        view.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
                view.animate().setListener(null);
                listener.onAnimationEnd(animation);
            }
        });
    }
}
