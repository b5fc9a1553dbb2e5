package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The app's check box; the screens use it as a plain CheckBox.
 */
public class CustomCheckBox extends AppCompatCheckBox
{
    public CustomCheckBox(Context context)
    {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
