/*
 * Shows one account number. showAccountNumber inflates the summary layout into this view, then
 * writes the number, formatted by MoneyFormatter, into the layout's text view.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.lannedor.mbank.sina.R;

import unnamed.MoneyFormatter;

public class AccountSummaryView extends LinearLayout {

    public Context context;

    public AccountSummaryView(Context context) {
        super(context);
        this.context = context;
    }

    public void showAccountNumber(String accountNumber){
        // The layout is inflated here rather than in the constructor, so the text view looked up
        // below exists only once this call has run.
        inflate(context, R.layout.account_summary_view, this);
        CustomTextView textView = findViewById(R.id.account_number_text_view);
        textView.setText(MoneyFormatter.formatAccountNumber(accountNumber));
    }

}
