package com.lannedor.map.util;

import android.graphics.Typeface;

/**
 * Fonts and colors of the map screen's views; a null value keeps the view's own.
 */
public interface IViewsDecorator {
    Typeface getBriefTextViewFont();

    Integer getBriefTextColor();

    Typeface getAddressTextViewFont();

    Integer getAddressTextColor();

    Typeface getNameTextViewFont();

    Integer getNameTextColor();

    Integer getAddressIconFontTextColor();

    Typeface getSearchEditTextHintFont();

    Typeface getSearchEditTextFont();

    Integer getSearchEditTextHintColor();

    Integer getSearchEditTextTextColor();
}
