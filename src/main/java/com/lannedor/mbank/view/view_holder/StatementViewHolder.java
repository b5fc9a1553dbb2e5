/*
 * Shows one statement entry as a card with an amount, a date and a description that collapses to
 * one line and opens on tap. bind stores the position and description, resets the card to
 * collapsed and colors the amount by its sign. The click listener added in setListener flips the
 * expanded flag. It then tells the adapter, which is also the listener, which position is now
 * open.
 */
package com.lannedor.mbank.view.view_holder;

import androidx.cardview.widget.CardView;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.StatementRecyclerAdapter;
import com.lannedor.mbank.databaseModel.Statement;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.interfaces.StatementViewHolderListener;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

public class StatementViewHolder extends CustomRecycleViewHolder {

    /**
     * Set to the adapter passed to the constructor, so that adapter must itself implement
     * StatementViewHolderListener.
     */
    StatementViewHolderListener statementViewHolderListener;

    private String transactionDetail;
    private int position = 0;
    private boolean expanded = false;

    private CardView cardView;
    private CustomTextView amountTextView;
    private CustomTextView dateTextView;
    private CustomTextView descriptionTextView;

    public StatementViewHolder(StatementRecyclerAdapter statementRecyclerAdapter, View itemView) {
        super(statementRecyclerAdapter.getContext(), itemView);
        statementViewHolderListener = statementRecyclerAdapter;
    }

    @Override
    public void registerWidgets(View view) {
        cardView = (CardView) view.findViewById(R.id.statement_holder_card_view);
        amountTextView = (CustomTextView) view.findViewById(R.id.transaction_amount_text_view);
        dateTextView = (CustomTextView) view.findViewById(R.id.transaction_date_text_view);
        descriptionTextView = (CustomTextView) view.findViewById(R.id.transaction_description_text_view);
    }

    @Override
    public void bind(Object model, int position) {
        if (model instanceof Statement) {
            this.position = position;

            final Statement statement = (Statement) model;
            transactionDetail = statement.getDescription();
            amountTextView.setText(StringUtil.getFormatAmount(statement.getAmount(), true));
            dateTextView.setText(TimeUtil.getFormattedTime(statement.getTransactionDate(), TimeShowType.SHORT_DATE_TIME));
            // Every bind starts collapsed, so an expansion left from a previously shown statement
            // is not carried over.
            expandViewHolder(false);

            // Amounts above zero are green, while zero and negative amounts are red.
            amountTextView.setTextColor(statement.getAmount() > 0 ? context.getResources().getColor(R.color.green_dark) : context.getResources().getColor(R.color.red));
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandViewHolder(!expanded);
                // Sends -1 when the card has just collapsed and the bound position when it has
                // just expanded.
                statementViewHolderListener.onStatementHolderExpanded(expanded ? position : -1);
            }
        });
    }

    public void expandViewHolder(boolean isExpanded) {
        expanded = isExpanded;
        descriptionTextView.setSingleLine(!isExpanded);
        // Collapsed text longer than 40 characters is cut to its first 40 plus an ellipsis, so a
        // 55-character description shows 41 characters. Text of 40 characters or fewer, and any
        // expanded text, is shown whole.
        if (!isExpanded && transactionDetail.length() > 40)
            descriptionTextView.setText(transactionDetail.substring(0, 40) + "…");
        else
            descriptionTextView.setText(transactionDetail);
    }
}
