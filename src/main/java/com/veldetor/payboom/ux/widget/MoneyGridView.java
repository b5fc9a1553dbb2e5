/*
 * A GridView measured to the full height of its content, whatever height its parent offers.
 */
package com.veldetor.payboom.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MoneyGridView extends GridView {

    public MoneyGridView(final Context context) {
        super(context);
    }

    public MoneyGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyGridView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The height spec is replaced by AT_MOST with a huge size, and the shift by 2 keeps that
        // size inside the size bits a MeasureSpec holds.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
