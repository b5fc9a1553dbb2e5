/*
 * Decides whether a touch on the dialog's window falls inside the content view and, if it does
 * not, hands a copy of the event to the Dialog. The content rectangle is offset by the left and
 * top window insets captured at construction. The touch slop is read once from the dialog's
 * context. Touches inside return false, so the view handles them as usual.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Lets touches inside the dialog content pass through and forwards touches outside it
 * to the dialog.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DialogOutsideTouchListener implements View.OnTouchListener {

    @NonNull
    public final Dialog dialog;
    public final int leftInset;
    public final int topInset;
    public final int touchSlop;

    public DialogOutsideTouchListener(@NonNull Dialog dialog, @NonNull Rect windowInsets) {
        this.dialog = dialog;
        leftInset = windowInsets.left;
        topInset = windowInsets.top;
        touchSlop =
                ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
        final View viewWithDialogSize = view.findViewById(android.R.id.content);
        // The insets shift the content bounds into the event's coordinates. With a left inset of
        // 24 and a content left of 0, a touch at x 10 counts as outside.
        final int left = leftInset + viewWithDialogSize.getLeft();
        final int right = left + viewWithDialogSize.getWidth();
        final int top = topInset + viewWithDialogSize.getTop();
        final int bottom = top + viewWithDialogSize.getHeight();
        final RectF viewRect = new RectF(left, top, right, bottom);

        if (viewRect.contains(event.getX(), event.getY())) {
            // Don't propagate down touch events inside dialog.
            return false;
        } else {
            final MotionEvent dialogEvent = MotionEvent.obtain(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Lifting a finger outside the content reaches the dialog as ACTION_OUTSIDE; other
                // actions keep their type here.
                dialogEvent.setAction(MotionEvent.ACTION_OUTSIDE);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                // Before Android P: send ACTION_DOWN placed just beyond the touch slop.
                dialogEvent.setAction(MotionEvent.ACTION_DOWN);
                // With a slop of 16, the event lands at (-17, -17), one pixel past the slop above
                // and to the left of the origin.
                dialogEvent.setLocation(-touchSlop - 1, -touchSlop - 1);
            }

            // performClick runs for each outside touch, before the dialog receives the event.
            view.performClick();

            return dialog.onTouchEvent(dialogEvent);
        }
    }
}
