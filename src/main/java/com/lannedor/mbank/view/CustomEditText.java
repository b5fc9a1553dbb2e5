/*
 * An edit text whose typeface comes from an enum index in the CustomEditText styleable and whose
 * size can grow with the user's font setting. Both constructors run applyAttributes, which sets
 * the font, records the inflated text size as the base and calls applyTextSize. changeFontEnabled
 * is still false during construction, so the size changes only when a caller enables it with
 * setChangeFontEnable and then calls applyTextSize.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.FontSize;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.sina.R;

import unnamed.SettingManager;

public class CustomEditText extends AppCompatEditText
{

    /**
     * Text size in pixels as inflated, before any setting offset is added.
     */
    public float textSizeBase;
    public boolean changeFontEnabled = false;

    public CustomEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public void applyAttributes(Context context, AttributeSet attrs)
    {
        // The layout editor preview skips styling, keeping the default font, size and hint color.
        if (isInEditMode())
            return;

        TypedArray array = context.obtainStyledAttributes(attrs, com.lannedor.mbank.R.styleable.CustomEditText);
        // Attribute index 0 selects the FontType by ordinal; the default 0 picks the first
        // constant.
        setTypeface(MBankApplication.getTypeface(FontType.values()[array.getInt(0, 0)]));
        array.recycle();
        // The base is captured once, so repeated applyTextSize calls do not add the offset twice.
        textSizeBase = getTextSize();
        applyTextSize();
        setHintTextColor(Color.parseColor("#9A9A9A"));
    }

    public final void applyTextSize(){
        if(!changeFontEnabled)
            return;
        // The setting's offset is added to the base and the result is capped at text_size_max, all
        // in pixels, as getTextSize returns.
        float baseSize = textSizeBase + FontSize.getDifferentSize(SettingManager.getInstance().getFontSize());
        float maxSize = getResources().getDimension(R.dimen.text_size_max);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(baseSize, maxSize));
    }

    /**
     * Only stores the flag; applyTextSize must be called afterwards for the size to change.
     */
    public void setChangeFontEnable(boolean changeFontEnable) {
        this.changeFontEnabled = changeFontEnable;
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }
}
