package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lannedor.mbank.databaseModel.TransactionHistory;

/**
 * Has no behaviour of its own: built with attributes, or by the history page for one stored row.
 */
public class TransactionView extends LinearLayout {


    public TransactionView(Context context, TransactionHistory history) {
        super(context);
    }

    public TransactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransactionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
