/*
 * Shows one transaction history row: the type name resolved from its type id, the signed amount,
 * the date and time, and an optional note. The amount color checks pending state first and the
 * sign second. The note container is shown or hidden on every bind, so a note from an earlier item
 * never remains. Taps report the bound position to a listener that may be null.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.TransactionTypeManager;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.interfaces.TransactionHistoryViewHolderListener;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

public class TransactionHistoryViewHolder extends CustomRecycleViewHolder {

    private View rootView;
    private CustomTextView transactionTypeTextView;
    private CustomTextView amountTextView;
    private CustomTextView dateTextView;
    private CustomTextView noteTextView;
    private LinearLayout noteContainerLayout;

    private TransactionHistoryViewHolderListener transactionHistoryViewHolderListener;


    public TransactionHistoryViewHolder(Context context, View itemView, TransactionHistoryViewHolderListener transactionHistoryViewHolderListener) {
        super(context, itemView);
        this.transactionHistoryViewHolderListener = transactionHistoryViewHolderListener;
    }

    @Override
    public void registerWidgets(View view) {
        rootView = view.findViewById(R.id.transaction_holder_root_view);
        noteContainerLayout = (LinearLayout) view.findViewById(R.id.transaction_note_container);
        transactionTypeTextView = (CustomTextView) view.findViewById(R.id.transaction_type_text_view);
        amountTextView  = (CustomTextView) view.findViewById(R.id.transaction_amount_text_view);
        dateTextView = (CustomTextView) view.findViewById(R.id.transaction_date_text_view);
        noteTextView = (CustomTextView) view.findViewById(R.id.transaction_note_text_view);
    }

    @Override
    public void bind(Object model, final int position) {
        if(model instanceof TransactionHistory){
            TransactionHistory transactionHistory = (TransactionHistory) model;
            // The display name comes from the TransactionTypeManager singleton, looked up by the
            // record's type id.
            transactionTypeTextView.setText(TransactionTypeManager.getInstance().getTransactionName(transactionHistory.getTypeId()));
            amountTextView.setText(StringUtil.getFormatAmount(transactionHistory.getAmount(), true));
            dateTextView.setText(TimeUtil.getFormattedTime(transactionHistory.getDate(), TimeShowType.SHORT_DATE_TIME));

            // Pending transactions are dark gray whatever their amount. Otherwise a positive
            // amount is green and zero or negative is red. For example, a pending 500 is gray, a
            // non-pending 500 is green and a non-pending -500 is red.
            amountTextView.setTextColor(TransactionStatus.PENDING.equals(transactionHistory.getStatus()) ? context.getResources().getColor(R.color.gray_dark) : (transactionHistory.getAmount() > 0 ? context.getResources().getColor(R.color.green_dark) : context.getResources().getColor(R.color.red)));

            // A null note and an empty note both hide the whole container, not just the text.
            if(transactionHistory.getNote() != null && !transactionHistory.getNote().isEmpty()) {
                noteContainerLayout.setVisibility(View.VISIBLE);
                noteTextView.setText(transactionHistory.getNote());
            }else
                noteContainerLayout.setVisibility(View.GONE);

            // Replaced on each bind. The click reports the final position parameter of that bind.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(transactionHistoryViewHolderListener != null)
                        transactionHistoryViewHolderListener.onTransactionClick(position);
                }
            });
        }
    }
}
