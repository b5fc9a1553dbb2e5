/*
 * Stand-in for MaterialRangeBar (com.appyvet.materialrangebar; not served by Maven Central), written
 * from this project's calls. Holds the ticks and the two pins and reports pin moves; it draws the
 * bar, the selected range and the pins, without touch handling or pin labels.
 */
package com.appyvet.materialrangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RangeBar extends View {
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private float tickStart = 0f;
    private float tickEnd = 5f;
    private int leftIndex;
    private int rightIndex = 5;
    private int tickColor = Color.LTGRAY;
    private int connectingLineColor = Color.BLUE;
    private int pinColor = Color.BLUE;
    private int selectorColor = Color.BLUE;
    private IRangeBarFormatter formatter;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int tickCount() {
        return (int) (tickEnd - tickStart) + 1;
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        setRangePinsByIndices(0, tickCount() - 1);
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        setRangePinsByIndices(0, tickCount() - 1);
    }

    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        setRangePinsByIndices((int) (leftPinValue - tickStart), (int) (rightPinValue - tickStart));
    }

    private void setRangePinsByIndices(int left, int right) {
        if (left < 0 || right >= tickCount() || left > right) {
            return;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, left, right, pinValue(left), pinValue(right));
        }
    }

    private String pinValue(int index) {
        return String.valueOf((int) (tickStart + index));
    }

    /** Formats the pin labels; kept for them, which this stand-in does not draw. */
    public void setFormatter(IRangeBarFormatter formatter) {
        this.formatter = formatter;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setConnectingLineColor(int color) { connectingLineColor = color; invalidate(); }

    public void setPinColor(int color) { pinColor = color; invalidate(); }

    public void setSelectorColor(int color) { selectorColor = color; invalidate(); }

    public void setTickColor(int color) { tickColor = color; invalidate(); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float pad = 16 * density, y = getHeight() / 2f;
        float step = tickCount() > 1 ? (getWidth() - 2 * pad) / (tickCount() - 1) : 0;
        float left = pad + leftIndex * step, right = pad + rightIndex * step;
        paint.setStrokeWidth(2 * density);
        paint.setColor(tickColor);
        canvas.drawLine(pad, y, getWidth() - pad, y, paint);
        paint.setColor(connectingLineColor);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(selectorColor);
        canvas.drawCircle(left, y, 6 * density, paint);
        canvas.drawCircle(right, y, 6 * density, paint);
        paint.setColor(pinColor);
        canvas.drawCircle(left, y, 3 * density, paint);
        canvas.drawCircle(right, y, 3 * density, paint);
    }
}
