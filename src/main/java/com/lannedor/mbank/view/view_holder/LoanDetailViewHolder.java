/*
 * Renders one loan summary: a title from the loan number, long-format start and end dates, the
 * total amount and the unpaid amount. bind keeps the bound Loan in a field. The single click
 * handler installed by setListener reads that field at tap time, so the listener receives
 * whichever loan the row currently shows.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Loan;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.interfaces.LoanDetailListener;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

public class LoanDetailViewHolder extends CustomRecycleViewHolder {

    private CustomTextView loanNameTextView;
    private CustomTextView loanStartDateTextView;
    private CustomTextView loanEndDateTextView;
    private CustomTextView loanAmountTextView;
    private CustomTextView loanRemainAmountTextView;
    private View rootView;
    /**
     * Last bound loan; the click handler reads it, and it stays null until a Loan has been bound.
     */
    private Loan loan;
    private LoanDetailListener loanDetailListener;

    public LoanDetailViewHolder(Context context, View view, LoanDetailListener loanDetailListener) {
        super(context, view);
        this.loanDetailListener = loanDetailListener;
    }

    @Override
    public void registerWidgets(View view) {
        rootView = itemView.findViewById(R.id.loan_detail_holder_root_view);
        loanNameTextView = (CustomTextView) itemView.findViewById(R.id.loan_name_text_view);
        loanStartDateTextView = (CustomTextView) itemView.findViewById(R.id.loan_start_date_text_view_text_view);
        loanEndDateTextView = (CustomTextView) itemView.findViewById(R.id.loan_end_date_text_view_text_view);
        loanAmountTextView = (CustomTextView) itemView.findViewById(R.id.loan_amount_text_view_text_view);
        loanRemainAmountTextView = (CustomTextView) itemView.findViewById(R.id.loan_remain_amount_text_view_text_view);
    }

    @Override
    public void bind(Object dataModel, int position) {
        // Non-Loan models are ignored and leave the previous loan and text in place.
        if (dataModel instanceof Loan) {
            loan = (Loan) dataModel;
            // The loan_title string resource is used as a format pattern, with the loan number as
            // its argument.
            loanNameTextView.setText(String.format(getString(R.string.loan_title), loan.getLoanNumber()));
            loanStartDateTextView.setText(TimeUtil.getFormattedTime(loan.getLoanStartDate(), TimeShowType.LONG_DATE));
            loanEndDateTextView.setText(TimeUtil.getFormattedTime(loan.getLoanEndDate(), TimeShowType.LONG_DATE));
            loanAmountTextView.setText(StringUtil.getFormatAmount(loan.getLoanAmount()));
            loanRemainAmountTextView.setText(StringUtil.getFormatAmount(loan.getLoanUnpaidAmount()));
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // The listener is called without a null check, so the constructor must receive a non-null
        // LoanDetailListener.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loanDetailListener.onLoanClicked(loan);
            }
        });
    }
}
