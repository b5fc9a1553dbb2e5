package com.veldetor.payboom.ux.widget.justified;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import org.jetbrains.annotations.NotNull;

/**
 * A TextView whose lines are stretched to the full width with Justify's scale spans.
 */
public class JustifiedTextView extends AppCompatTextView implements Justify.Justified {
    private int[] spaceStarts = new int[0];
    private int[] spaceEnds = new int[0];
    private Justify.ScaleSpan[] spans = new Justify.ScaleSpan[0];
    private boolean measuring;

    public JustifiedTextView(Context context) {
        super(context);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JustifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text is always kept Spannable, so the spans can be set on it.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, BufferType.SPANNABLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measuring || getLayout() == null) return;
        measuring = true;
        int length = getText().length();
        if (spaceStarts.length < length) {
            spaceStarts = new int[length];
            spaceEnds = new int[length];
            spans = new Justify.ScaleSpan[length];
        }
        Justify.setupScaleSpans(this, spaceStarts, spaceEnds, spans);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuring = false;
    }

    @Override
    public float getMaxProportion() {
        return Justify.DEFAULT_MAX_PROPORTION;
    }

    @NotNull
    @Override
    public TextView getTextView() {
        return this;
    }
}
