/*
 * Auto-complete text field that runs every text it is given through TextReshaper.INSTANCE.reshape
 * and applies a font named in the XML fontname attribute through FontProvider. The two
 * constructors that take attributes run init, which sets the font, reshapes a non-blank hint and
 * turns on extra paint flags; the text itself is reshaped in setText.
 */
package com.lannedor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import unnamed.FontProvider;
import unnamed.R;
import unnamed.TextReshaper;

public class PersianAutoCompleteTextView extends AutoCompleteTextView {

    private Typeface typeface;


    /**
     * Skips init, so there is no font, hint reshaping or paint flags; setText still reshapes.
     */
    public PersianAutoCompleteTextView(Context context) {
        super(context);
    }

    public PersianAutoCompleteTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context, attrs);
    }

    public PersianAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // In the layout editor preview, init stops here and keeps the stock look.
        if (isInEditMode())
            return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyControl);
        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.MyControl_fontname) {
                String fontname = a.getString(attr);
                setFontname(context, fontname);
            }
        }
        a.recycle();
        // A null or blank hint is left as is.
        if (getHint() != null)
            if (getHint().toString().trim().length() > 0)
                setHint(TextReshaper.INSTANCE.reshape(getHint().toString()));
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        // Every non-null setText goes through reshape, including framework calls, and toString
        // drops any spans.
        super.setText(text == null ? null : TextReshaper.INSTANCE.reshape(text.toString()), type);
    }

    /**
     * A name for which the provider returns null leaves the current typeface in place.
     */
    public void setFontname(Context context, String fontname) {
        this.typeface = FontProvider.getInstance().getTypeface(fontname);
        if (typeface != null)
            setTypeface(typeface);
    }

}
