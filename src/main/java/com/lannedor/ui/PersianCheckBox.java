/*
 * Check box that reshapes its label through TextReshaper on every text change. It takes a font
 * from the XML fontname attribute and a variableTextSize dimension, both read only by the
 * constructors that take attributes.
 */
package com.lannedor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import unnamed.FontProvider;
import unnamed.R;
import unnamed.TextReshaper;

public class PersianCheckBox extends CheckBox {

    private float variableTextSize;
    private boolean updateText = false;

    public PersianCheckBox(Context context) {
        super(context);
    }

    public PersianCheckBox(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context, attrs);
    }

    public PersianCheckBox(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // In the layout editor preview, nothing is read or reshaped.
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
                // Stored in pixels and only returned by getVariableTextSize; nothing here applies
                // it to the drawn text.
                variableTextSize = a.getDimension(R.styleable.MyControl_variableTextSize, 0);

            }
        }
        a.recycle();
        // Setting the XML label again routes it through onTextChanged for reshaping.
        setText(getText());
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
    }

    public float getVariableTextSize() {
        return variableTextSize;
    }

    public void setVariableTextSize(float variableTextSize) {
        this.variableTextSize = variableTextSize;
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {

        super.onTextChanged(text, start, before, after);
        // The inner setText re-enters this method; the flag makes reshape run once per outside
        // change.
        if (!updateText) {
            updateText = true;
            setText(TextReshaper.INSTANCE.reshape(text.toString()));
            updateText = false;
        }
    }

    /**
     * Null from the provider leaves the current typeface in place.
     */
    public void setFontname(String fontname) {
        Typeface typeface = FontProvider.getInstance().getTypeface(fontname);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
