package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes clicks on to the wrapped listener, except a click that comes within the given interval
 * of the last one passed on.
 */
public class DelayedClickListener implements View.OnClickListener {

    private final View.OnClickListener listener;
    private final long intervalMs;
    private long lastClickTime = -1;

    public DelayedClickListener(View.OnClickListener listener, long intervalMs) {
        this.listener = listener;
        this.intervalMs = intervalMs;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < intervalMs)
            return;
        lastClickTime = now;
        listener.onClick(view);
    }
}
