/*
 * A RelativeLayout that passes its width spec as the height spec too, so its height always follows
 * its width.
 */
package com.veldetor.payboom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class SqureLinearLayout extends RelativeLayout {

    public SqureLinearLayout(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec twice gives, in a cell 300 px wide, a measurement of 300 by 300
        // under the same mode.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public SqureLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SqureLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
