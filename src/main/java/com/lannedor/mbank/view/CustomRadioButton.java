package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The app's radio button; the screens use it as a plain RadioButton.
 */
public class CustomRadioButton extends AppCompatRadioButton
{
    public CustomRadioButton(Context context)
    {
        super(context);
    }

    public CustomRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
