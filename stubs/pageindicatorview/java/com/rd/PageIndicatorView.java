/*
 * Stand-in for PageIndicatorView (com.rd; not served by Maven Central), written from this project's
 * calls. Draws one dot per page of the bound ViewPager and follows its page.
 */
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.function.IntSupplier;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 3 * getResources().getDisplayMetrics().density;
    private int selectedColor = Color.parseColor("#ffffff");
    private int unselectedColor = Color.parseColor("#33ffffff");
    private IntSupplier count = () -> 0;
    private int selection;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(androidx.viewpager.widget.ViewPager pager) {
        count = () -> pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }
        });
        setSelection(pager.getCurrentItem());
    }

    private void setSelection(int position) {
        selection = position;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pages = count.getAsInt();
        float step = radius * 4;
        float x = (getWidth() - step * (pages - 1)) / 2f;
        for (int i = 0; i < pages; i++, x += step) {
            paint.setColor(i == selection ? selectedColor : unselectedColor);
            canvas.drawCircle(x, getHeight() / 2f, radius, paint);
        }
    }
}
