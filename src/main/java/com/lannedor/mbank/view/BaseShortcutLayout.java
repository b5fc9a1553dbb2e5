package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseShortcutLayout extends LinearLayout {
    public BaseShortcutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
