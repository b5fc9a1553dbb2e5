/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting; not served by Maven Central), written
 * from this project's calls; the 3.0 API that the callers use (Easing.EasingOption). A plain view:
 * it draws the slices, the hole and the centre text, without animation, touch or value labels.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;

import java.util.List;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final DataRenderer renderer = new DataRenderer();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private OnChartValueSelectedListener listener;
    private CharSequence centerText = "";
    private boolean usePercentValues;
    private boolean drawCenterText = true;
    private boolean drawHole = true;
    private boolean drawEntryLabels = true;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private float dragDecelerationFrictionCoef = 0.9f;
    private int entryLabelColor = Color.WHITE;
    private Typeface entryLabelTypeface;
    private float entryLabelTextSize = 13f;
    private final float[] extraOffsets = new float[4];

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTextSize(12f * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(PieData data) { this.data = data; invalidate(); }

    public PieData getData() { return data; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public DataRenderer getRenderer() { return renderer; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    /** No value is highlighted by the stand-in, so null (clear all) is the only state there is. */
    public void highlightValues(Highlight[] highs) { invalidate(); }

    /** No animation: the chart is drawn in its final state. */
    public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public float getDragDecelerationFrictionCoef() { return dragDecelerationFrictionCoef; }

    public void setDragDecelerationFrictionCoef(float coef) { dragDecelerationFrictionCoef = coef; }

    public void setCenterText(CharSequence text) { centerText = text == null ? "" : text; invalidate(); }

    public void setCenterTextTypeface(Typeface typeface) { centerTextPaint.setTypeface(typeface); }

    public void setCenterTextColor(int color) { centerTextPaint.setColor(color); }

    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }

    public boolean isDrawHoleEnabled() { return drawHole; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    public void setHoleColor(int color) { holeColor = color; }

    public float getHoleRadius() { return holeRadius; }

    public void setHoleRadius(float percent) { holeRadius = percent; }

    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }

    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }

    public float getTransparentCircleRadius() { return transparentCircleRadius; }

    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }

    public float getRotationAngle() { return rotationAngle; }

    public void setRotationAngle(float angle) { rotationAngle = angle; }

    public boolean isRotationEnabled() { return rotationEnabled; }

    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    public void setEntryLabelColor(int color) { entryLabelColor = color; }

    public void setEntryLabelTypeface(Typeface typeface) { entryLabelTypeface = typeface; }

    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }

    public void setDrawEntryLabels(boolean enabled) { drawEntryLabels = enabled; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (data == null || radius <= 0) return;
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getValues();
        List<Integer> colors = set.getColors();
        float total = 0f;
        for (PieEntry e : entries) total += Math.abs(e.getValue());
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        for (int i = 0; total > 0 && i < entries.size(); i++) {
            float sweep = 360f * Math.abs(entries.get(i).getValue()) / total;
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (drawCenterText) {
            String[] lines = centerText.toString().split("\n");
            float step = centerTextPaint.getFontSpacing();
            float y = cy - step * (lines.length - 1) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, centerTextPaint);
                y += step;
            }
        }
    }
}
