package com.lannedor.mbank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One step of a vertical time line: a marker in the middle, a line from the top edge down to the
 * marker (start line) and one from the marker down to the bottom edge (end line).
 * Line types: 0 a middle step, 1 the first step (no start line), 2 the last step (no end line).
 */
public class TimelineItemView extends View {

    public static final int LINE_TYPE_NORMAL = 0;
    public static final int LINE_TYPE_START = 1;
    public static final int LINE_TYPE_END = 2;

    private final Paint startLinePaint = new Paint();
    private final Paint endLinePaint = new Paint();
    private boolean showStartLine = true;
    private boolean showEndLine = true;
    private Drawable marker;

    public TimelineItemView(Context context) {
        super(context);
        init();
    }

    public TimelineItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float width = getResources().getDisplayMetrics().density * 2;
        startLinePaint.setColor(Color.GRAY);
        startLinePaint.setStrokeWidth(width);
        endLinePaint.setColor(Color.GRAY);
        endLinePaint.setStrokeWidth(width);
    }

    public void setStartLine(int color, int lineType) {
        startLinePaint.setColor(color);
        showStartLine = lineType != LINE_TYPE_START;
        invalidate();
    }

    public void setEndLine(int color, int lineType) {
        endLinePaint.setColor(color);
        showEndLine = lineType != LINE_TYPE_END;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height) / 2;
        if (marker != null && marker.getIntrinsicWidth() > 0)
            size = Math.min(size, marker.getIntrinsicWidth());
        float centerX = width / 2f;
        int top = (height - size) / 2;
        if (showStartLine)
            canvas.drawLine(centerX, 0, centerX, top, startLinePaint);
        if (showEndLine)
            canvas.drawLine(centerX, top + size, centerX, height, endLinePaint);
        if (marker != null) {
            int left = (width - size) / 2;
            marker.setBounds(left, top, left + size, top + size);
            marker.draw(canvas);
        }
    }
}
