/*
 * An autocomplete text field that sets the app's LIGHT typeface as soon as the parent constructor
 * returns. It has only the attribute constructor, the one used when inflating from layouts.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.FontType;

public class CustomAutoCompleteEditText extends AppCompatAutoCompleteTextView
{
    public CustomAutoCompleteEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyFont();
    }

    public final void applyFont()
    {
        setTypeface(MBankApplication.getTypeface(FontType.LIGHT));
    }

}
