/*
 * Gives BaseShortcutLayout a constructor that takes a context and XML attributes, so it can be
 * created from a layout file.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;

public class ShortcutLayout extends BaseShortcutLayout {
    public ShortcutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
