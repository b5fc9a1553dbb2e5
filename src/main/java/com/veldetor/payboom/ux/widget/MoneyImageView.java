/*
 * An ImageView whose height follows from its width at a fixed 290:512 ratio.
 */
package com.veldetor.payboom.ux.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MoneyImageView extends ImageView {
    public MoneyImageView(final Context context) {
        super(context);
    }

    public MoneyImageView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public MoneyImageView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
        // This replaces whatever super measured and takes the spec's size whatever its mode. A
        // width of 1024 gives a height of 580, and because integer division truncates, a width of
        // 100 gives 56.
        setMeasuredDimension(widthSpec, 290 * widthSpec / 512);
    }
}
