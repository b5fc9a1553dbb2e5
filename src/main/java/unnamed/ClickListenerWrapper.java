package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes clicks on to the wrapped listener, except a click that comes within MIN_INTERVAL_MS of
 * the last one passed on (a double tap runs the action once).
 */
public class ClickListenerWrapper implements View.OnClickListener {

    private static final long MIN_INTERVAL_MS = 500;

    private final View.OnClickListener listener;
    private long lastClickTime = -1;

    public ClickListenerWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL_MS)
            return;
        lastClickTime = now;
        listener.onClick(view);
    }
}
