package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical list of TransactionViews, added one below the other.
 */
public class TimeLineView extends LinearLayout {

    public TimeLineView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addTransactionView(TransactionView transactionView) {
        addView(transactionView);
    }
}
