package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Has no behaviour of its own, and there is no Context-only constructor, so it is built with
 * attributes.
 */
public class TransactionView extends LinearLayout {


    public TransactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransactionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
