/*
 * Guesses whether the soft keyboard is visible while a relative layout is measured, and reports
 * the result to a KeyboardListener. In each onMeasure call with a listener set, it subtracts the
 * proposed height from the display height minus the window's top inset. A gap above 128 pixels
 * counts as shown. The listener is called on every measure pass, not only when the state changes.
 * The view's context must be an Activity.
 */
package com.lannedor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * it is a relativelayout. it can notify you when keyboard show or hide (visibility changed) .
 */
public class RelativeLayoutEx extends RelativeLayout {


    public RelativeLayoutEx(Context context) {
        super(context);
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KeyboardListener keyboardListener;
    /**
     * Receives true when the keyboard is inferred to be shown and false otherwise, on every
     * measure pass.
     */
    public interface KeyboardListener{
        void onKeyboardVisibilityChanged(boolean show);
    }
    public void setKeyboardListener(KeyboardListener keyboardListener ){
        this.keyboardListener=keyboardListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with a display height of 1920 and rect.top of 72, screenHeight is 1848. A
        // proposed height of 1000 gives a gap of 848, so true is reported; a proposed height of
        // 1800 gives 48, so false is reported.
        if(keyboardListener!=null) {
            int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
            // The cast throws ClassCastException if the view was inflated with a context that is
            // not an Activity itself.
            final Activity activity = (Activity) getContext();
            final View decorView = activity.getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            final int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight;
            final int heightDifference = screenHeight - proposedheight;
            keyboardListener.onKeyboardVisibilityChanged(heightDifference > 128);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This rectangle is reused by every measure pass so onMeasure does not allocate.
     */
    Rect rect = new Rect();
}
