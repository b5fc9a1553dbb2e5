/*
 * A LinearLayout subclass that only passes its XML-inflation context and attributes on to the
 * parent layout.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AccountReviewView extends LinearLayout{

    public AccountReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
