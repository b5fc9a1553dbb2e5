/*
 * Fills a loan row from an Event: bind copies the title, loan order, signed amount, loan type
 * name, short execute date, weekday name and transaction status into text views, and tints the row
 * by the execute day's month. registerWidgets looks up the views that bind and setListener then
 * use, so it has to run before either of them. setListener attaches the click listeners once. They
 * read the event and position fields that bind last stored, so both clicks report whichever item
 * is currently shown.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.interfaces.EventHolderListener;
import com.lannedor.mbank.util.ColorUtil;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

public class LoanViewHolder extends CustomRecycleViewHolder {

    private View rootView;
    private CustomTextView loanTitleTextView;
    private CustomTextView loanOrderTextView;
    private CustomTextView loanAmountTextView;
    private CustomTextView loanTypeNameTextView;
    private CustomTextView loanDateTextView;
    private CustomTextView loanDayNameTextView;
    private CustomTextView loanTransactionStatusTextView;
    private ImageView extraMenu;

    /**
     * Called on every row click and menu click without a null check, so callers must pass a
     * non-null listener to the constructor.
     */
    private EventHolderListener eventHolderListener;
    /**
     * Last bound item and its adapter position. They are null and 0 until bind first accepts an
     * Event, and they stay as they were when bind is given another model type.
     */
    private Event event;
    private int position;


    public LoanViewHolder(Context context, View itemView, EventHolderListener eventHolderListener) {
        super(context, itemView);
        this.eventHolderListener = eventHolderListener;
    }

    @Override
    public void registerWidgets(View view) {
        rootView = view.findViewById(R.id.transaction_holder_root_view);
        loanTitleTextView = (CustomTextView) view.findViewById(R.id.loan_title_text_view);
        loanOrderTextView = (CustomTextView) view.findViewById(R.id.loan_order_text_view);
        loanAmountTextView = (CustomTextView) view.findViewById(R.id.loan_amount_text_view);
        loanTypeNameTextView = (CustomTextView) view.findViewById(R.id.loan_type_name_text_view);
        loanDateTextView = (CustomTextView) view.findViewById(R.id.loan_date_text_view);
        loanDayNameTextView = (CustomTextView) view.findViewById(R.id.loan_day_name_text_view);
        loanTransactionStatusTextView = (CustomTextView) view.findViewById(R.id.loan_transaction_status_text_view);
        extraMenu = (ImageView) view.findViewById(R.id.loan_extra_menu);
    }

    @Override
    public void bind(Object model, int position) {
        // Models of other types are ignored, which leaves every view and the stored event
        // unchanged.
        if (model instanceof Event) {
            event = (Event) model;
            this.position = position;
            loanTitleTextView.setText(event.getTitle());
            // The loan_index string resource is used as a format pattern, with the loan order as
            // its only argument.
            loanOrderTextView.setText(String.format(getString(R.string.loan_index), event.getLoanOrder()));
            loanAmountTextView.setText(StringUtil.getFormatAmount(event.getAmount(), true));
            loanTypeNameTextView.setText(StringUtil.getLoanTypeName(event.getLoanType()));
            loanDateTextView.setText(TimeUtil.getFormattedTime(event.getExecuteDate(), TimeShowType.SHORT_DATE));
            loanDayNameTextView.setText(event.getExecuteDay().getPersianWeekDayName());
            loanTransactionStatusTextView.setText(StringUtil.getTransactionStatusPersianName(event.getTransactionStatus()));
            // The background color is looked up from the month of the execute day, not from the
            // loan itself.
            rootView.setBackgroundColor(ColorUtil.getMonthColor(event.getExecuteDay().getPersianMonth()));
        }
    }


    @Override
    public void setListener() {
        super.setListener();
        // The event and position fields are read at click time rather than captured, so one
        // listener serves every item this holder is later bound to.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventHolderListener.onLoanEventClick(event, position);
            }
        });
        extraMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventHolderListener.onLoanEventMenuClick(event, position);
            }
        });
    }
}
