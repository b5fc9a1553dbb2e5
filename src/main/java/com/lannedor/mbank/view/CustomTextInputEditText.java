package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The app's edit text for use inside a TextInputLayout.
 */
public class CustomTextInputEditText extends TextInputEditText
{
    public CustomTextInputEditText(Context context)
    {
        super(context);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomTextInputEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
