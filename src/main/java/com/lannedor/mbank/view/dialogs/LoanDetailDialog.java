/*
 * Shows the details of one loan installment event together with totals for the loan it belongs to.
 * setLoanEvent stores the event and immediately loads the matching Loan from AppDataSource by the
 * event's regular event id. setData then reads both objects without null checks, so setLoanEvent
 * must be called before setData runs. Amounts go through StringUtil and dates through TimeUtil. A
 * progress bar shows the share of installments paid. The extra menu is hidden and no listeners are
 * attached.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.Loan;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

public class LoanDetailDialog extends CustomBottomSheetDialog {

    private Loan loan;
    /**
     * Source of the per-installment fields: title, amount, order, penalty, execute date and
     * status. The Loan supplies the totals.
     */
    private Event loanEvent;
    private ImageView extraMenu;
    private CustomTextView loanTitleTextView, loanOrderTextView, loanAmountTextView, loanTypeNameTextView, loanDateTextView, loanDayNameTextView, loanTransactionStatusTextView,
            loanStartDateTextView, loanEndDateTextView, entireAmountTextView, paidAmountTextView, remainAmountTextView, maturedAmountTextView;
    private ProgressBar progressBar;

    public LoanDetailDialog(Context context, int layoutId, boolean cancelable) {
        super(context, layoutId, cancelable);
    }

    @Override
    protected void registerWidgets() {
        loanTitleTextView = (CustomTextView) findViewById(R.id.loan_title_text_view);
        loanOrderTextView = (CustomTextView) findViewById(R.id.loan_order_text_view);
        loanAmountTextView = (CustomTextView) findViewById(R.id.loan_amount_text_view);
        loanTypeNameTextView = (CustomTextView) findViewById(R.id.loan_type_name_text_view);
        loanDateTextView = (CustomTextView) findViewById(R.id.loan_date_text_view);
        loanDayNameTextView = (CustomTextView) findViewById(R.id.loan_day_name_text_view);
        loanTransactionStatusTextView = (CustomTextView) findViewById(R.id.loan_transaction_status_text_view);
        loanStartDateTextView = (CustomTextView) findViewById(R.id.loan_start_date_text_view);
        loanEndDateTextView = (CustomTextView) findViewById(R.id.loan_end_date_text_view);
        entireAmountTextView = (CustomTextView) findViewById(R.id.loan_entire_amount_text_view);
        paidAmountTextView = (CustomTextView) findViewById(R.id.loan_paid_amount_text_view);
        remainAmountTextView = (CustomTextView) findViewById(R.id.loan_remain_amount_text_view);
        maturedAmountTextView = (CustomTextView) findViewById(R.id.loan_matured_amount_text_view);
        progressBar = (ProgressBar) findViewById(R.id.loan_detail_progress_bar);
        extraMenu = (ImageView) findViewById(R.id.loan_extra_menu);

        // The type-name view is coloured red here once. In setData it only gets new text when
        // there is a penalty.
        loanTypeNameTextView.setTextColor(context.getResources().getColor(R.color.red));
    }

    @Override
    protected void setData() {
        // This dialog offers no extra actions, so the menu icon from the shared layout is hidden.
        extraMenu.setVisibility(View.GONE);
        loanTitleTextView.setText(loanEvent.getTitle());
        loanAmountTextView.setText(StringUtil.getFormatAmount(loanEvent.getAmount()));
        loanOrderTextView.setText(String.format(context.getString(R.string.loan_index), loanEvent.getLoanOrder()));
        // The penalty text replaces the type-name text only when the penalty is positive. With
        // zero or less, the view keeps whatever text the layout gives it.
        if (loanEvent.getLoanPenalty() > 0)
            loanTypeNameTextView.setText(String.format(context.getString(R.string.loan_matured_amount), StringUtil.getFormatAmount(loanEvent.getLoanPenalty())));
        loanDateTextView.setText(TimeUtil.getFormattedTime(loanEvent.getExecuteDate(), TimeShowType.SHORT_DATE));
        loanDayNameTextView.setText(loanEvent.getExecuteDay().getPersianWeekDayName());
        loanTransactionStatusTextView.setText(StringUtil.getTransactionStatusPersianName(loanEvent.getTransactionStatus()));
        // Percent of installments paid. For example, 3 paid of 12 gives 0.25 * 100 = 25.0, and 25
        // is shown. If the payment count is 0, the double division gives NaN (0/0) or Infinity,
        // which cast to int as 0 or Integer.MAX_VALUE. ProgressBar then clamps the value to its
        // range.
        double progressRatio = ((double) loan.getLoanPaidCount() / (double) loan.getLoanPaymentCount()) * 100d;


        // Each summary line is a formatted amount followed by an installment count in parentheses.
        // For example, an amount with 12 payments shows as "<amount> (12 <installment_name>)".
        entireAmountTextView.setText(StringUtil.getFormatAmount(loan.getLoanAmount()) + " (" + loan.getLoanPaymentCount() + " " + context.getString(R.string.installment_name) + ")");
        paidAmountTextView.setText(StringUtil.getFormatAmount(loan.getLoanTotalPaidAmount()) + " (" + loan.getLoanPaidCount() + " " + context.getString(R.string.installment_name) + ")");
        remainAmountTextView.setText(StringUtil.getFormatAmount(loan.getLoanUnpaidAmount()) + " (" + loan.getLoanUnPaidCount() + " " + context.getString(R.string.installment_name) + ")");
        maturedAmountTextView.setText(StringUtil.getFormatAmount(loan.getLoanMaturedUnpaidAmount()) + " (" + loan.getLoanMaturedUnpaidCount() + " " + context.getString(R.string.installment_name) + ")");
        // The cast drops the fraction: 33.3 percent shows as 33.
        progressBar.setProgress((int) progressRatio);

        loanStartDateTextView.setText(TimeUtil.getFormattedTime(loan.getLoanStartDate(), TimeShowType.SHORT_DATE));
        loanEndDateTextView.setText(TimeUtil.getFormattedTime(loan.getLoanEndDate(), TimeShowType.SHORT_DATE));
    }

    public void setLoanEvent(Event loanEvent) {
        this.loanEvent = loanEvent;
        // Does the lookup here rather than in setData, so the Loan reflects the data source at the
        // time the event is set.
        loan = AppDataSource.getInstance().getLoan(loanEvent.getRegularEventId());
    }

    @Override
    protected void setListeners() {

    }
}
