/*
 * A checked text view whose three constructors all apply the app's NORMAL typeface right after
 * calling the parent constructor.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.FontType;

public class CustomCheckTextView extends AppCompatCheckedTextView {
    public CustomCheckTextView(Context context)
    {
        super(context);
        applyFont();
    }

    public CustomCheckTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyFont();
    }

    public CustomCheckTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    public final void applyFont()
    {
        // In the layout editor preview the view keeps its default typeface, and the app's font
        // lookup is not called.
        if (isInEditMode())
            return;

        setTypeface(MBankApplication.getTypeface(FontType.NORMAL));
    }
}
