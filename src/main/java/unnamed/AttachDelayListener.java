package unnamed;

import android.view.View;

/**
 * Once the view is attached, runs the action shortly after the view's next draw.
 */
public class AttachDelayListener implements View.OnAttachStateChangeListener {
    public final View view;
    public final Runnable action;

    public AttachDelayListener(VirtualDisplayViewHolder viewHolder, View view, Runnable action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        VirtualDisplayViewHolder.RunOnceOnDrawListener.register(view, new DelayedRunnable(this));
        // Removed after the first attach, so a later re-attach does not schedule the action again.
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Do nothing
    }
}
