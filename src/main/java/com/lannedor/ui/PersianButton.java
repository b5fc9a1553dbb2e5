/*
 * Button that reshapes its text through TextReshaper on every change and takes a font from the XML
 * fontname attribute. The two constructors that take attributes run init, which can also enable
 * left and right padding given as fractions of the button's measured width. onMeasure turns those
 * fractions into pixels after each measure pass.
 */
package com.lannedor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.FontProvider;
import unnamed.R;
import unnamed.TextReshaper;

public class PersianButton extends Button {

    private float variableTextSize;
    private boolean updateText = false;
    /**
     * When enabled, the matching padding is replaced in onMeasure by the ratio times the measured
     * width; otherwise the current padding is kept.
     */
    private boolean paddingLeftEnabled = false;
    private boolean paddingRightEnabled = false;
    private float paddingLeftRatio = 0;
    private float paddingRightRatio = 0;

    public PersianButton(Context context) {
        super(context);
    }

    public PersianButton(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context, attrs);
    }

    public PersianButton(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if (isInEditMode())
            return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyControl);
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.MyControl_fontname) {//FONTNAME
                String fontname = a.getString(attr);
                setFontname(fontname);
            } else if (attr == R.styleable.MyControl_variableTextSize) {//VariableTextSize
                variableTextSize = a.getDimension(R.styleable.MyControl_variableTextSize, 0);
            } else if (attr == R.styleable.MyControl_paddingLeft) {
                if (a.hasValue(attr)) {
                    paddingLeftEnabled = true;
                    paddingLeftRatio = a.getFloat(attr, 0);
                }
            } else if (attr == R.styleable.MyControl_paddingRight) {
                if (a.hasValue(attr)) {
                    paddingRightEnabled = true;
                    paddingRightRatio = a.getFloat(attr, 0);
                }
            }
        }
        a.recycle();
        // Setting the XML text again sends it through onTextChanged, so it is reshaped after the
        // font is set.
        setText(getText());
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }


    public float getVariableTextSize() {
        return variableTextSize;
    }

    public void setVariableTextSize(float variableTextSize) {
        this.variableTextSize = variableTextSize;
    }

    /**
     * setPadding comes after super.onMeasure, so this pass's measured size does not include the
     * new padding. For example, a ratio of 0.1 on a button measured 300 wide gives 30 pixels; top
     * and bottom padding are kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        paddingLeft = (paddingLeftEnabled) ? (int) (getMeasuredWidth() * paddingLeftRatio) : paddingLeft;
        paddingRight = (paddingRightEnabled) ? (int) (getMeasuredWidth() * paddingRightRatio) : paddingRight;

        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {

        super.onTextChanged(text, start, before, after);
        // The setText below calls this method again; updateText stops that inner call from
        // reshaping a second time.
        if (!updateText) {
            updateText = true;
            setText(TextReshaper.INSTANCE.reshape(text.toString()));
            updateText = false;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
    }

    /**
     * A null typeface from the provider leaves the current one in place.
     */
    public void setFontname(String fontname) {
        Typeface typeface = FontProvider.getInstance().getTypeface(fontname);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
