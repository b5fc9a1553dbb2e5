/*
 * Text view whose typeface comes from a FontType and whose size is a captured base size plus a
 * step for the current FontSize, capped at a dimension resource. Both setup paths, the FontType
 * constructor and styled attributes, record baseTextSize before calling updateTextSize.
 * fontSizeIndex pins one FontSize or, at -1, follows the settings, and listenFontSizeChanges makes
 * the view re-size on each settings change.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.enums.FontSize;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.sina.R;

import unnamed.SettingManager;

public class CustomTextView extends AppCompatTextView
{
    public boolean listenFontSizeChanges;
    public int fontSizeIndex;
    public float baseTextSize;

    public CustomTextView(Context context, FontType font)
    {
        super(context);
        applyFont(font);
    }

    public CustomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    public final void applyFont(FontType font)
    {
        // Must be read before updateTextSize, which adds the size step on top of this base.
        baseTextSize = getTextSize();

        setTypeface(MBankApplication.getTypeface(font));
        updateTextSize();
        setIncludeFontPadding(false);
    }

    public final void applyAttributes(Context context, AttributeSet attrs)
    {
        if (isInEditMode())
            return;

        TypedArray a = context.obtainStyledAttributes(attrs,
                com.lannedor.mbank.R.styleable.CustomTextView);

        // Attribute index 1 is an ordinal into FontType, defaulting to its first constant.
        FontType fontType = FontType.values()[a.getInt(1, 0)];
        listenFontSizeChanges = a.getBoolean(2, false);

        setTypeface(MBankApplication.getTypeface(fontType));

        baseTextSize = getTextSize();
        // -1 means the font size from the settings is used
        fontSizeIndex = a.getInt(0, -1);

        a.recycle();

        updateTextSize();
        setIncludeFontPadding(false);

        if (listenFontSizeChanges)
            SettingManager.getInstance().addFontSizeListener(this::onFontSizeChanged);

        // OR-ing in the alpha byte forces full opacity but keeps RGB, e.g. 0x80336699 becomes
        // 0xFF336699; it also replaces any color state list with this single color.
        int alpha = 0xff000000; // opaque
        int textColor = getCurrentTextColor() | alpha;
        setTextColor(textColor);
    }

    public final void updateTextSize()
    {
        FontSize fontSize = fontSizeIndex == -1 ? SettingManager.getInstance().getFontSize() : FontSize.values()[fontSizeIndex];
        // Example: a 30px base plus a step of 6 gives 36, but with a 34px maximum the size is set
        // to 34; pixels are used because the base came from getTextSize.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(baseTextSize + FontSize.getDifferentSize(fontSize), getResources().getDimension(R.dimen.text_size_max))); // Set new text size
    }

    /**
     * The passed size is ignored; updateTextSize reads the setting again or keeps the pinned
     * fontSizeIndex.
     */
    private void onFontSizeChanged(FontSize newFontSize)
    {
        updateTextSize();
    }

    public void setHtmlText(CharSequence text)
    {
        super.setText(text, BufferType.NORMAL);
    }

}
