/*
 * Shows one event's details together with a summary of the regular event it belongs to. The
 * summary gives total, paid and remaining amounts, installment counts, a progress bar, and the
 * first and last execute dates. setEvent loads the sibling events and the regular event from
 * AppDataSource, and setData then fills the fields from them. setData dereferences event, events
 * and regularEvent, so setEvent must run first. The extra menu is hidden and no listeners are
 * installed.
 */
package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;

public class EventDetailDialog extends CustomBottomSheetDialog {

    private ProgressBar progressBar;
    /**
     * Copy of every event sharing the shown event's regular event id, in the order the data source
     * returned them.
     */
    private ArrayList<Event> events;
    private CustomTextView eventTitleTextView;
    private CustomTextView eventDestTextView;
    private CustomTextView eventAmountTextView;
    private CustomTextView eventDestNameTextView;
    private CustomTextView eventDateTextView;
    private CustomTextView eventDayNameTextView;
    private CustomTextView eventTransactionStatusTextView;
    private CustomTextView eventStartTextView;
    private CustomTextView eventEndTextView;
    private CustomTextView entireAmountTextView;
    private CustomTextView paidAmountTextView;
    private CustomTextView remainAmountTextView;
    private RegularEvent regularEvent;
    private Event event;
    private ImageView extraMenu;

    public EventDetailDialog(Context context, int layoutId, boolean cancelable) {
        super(context, layoutId, cancelable);
    }

    @Override
    protected void registerWidgets() {
        eventTitleTextView = findViewById(R.id.event_title_text_view);
        eventDestTextView = findViewById(R.id.event_dest_text_view);
        eventAmountTextView = findViewById(R.id.event_amount_text_view);
        eventDestNameTextView = findViewById(R.id.event_dest_name_text_view);
        eventDateTextView = findViewById(R.id.event_date_text_view);
        eventDayNameTextView = findViewById(R.id.event_day_name_text_view);
        eventTransactionStatusTextView = findViewById(R.id.event_transaction_status_text_view);
        eventStartTextView = findViewById(R.id.event_start_date_text_view);
        eventEndTextView = findViewById(R.id.event_end_date_text_view);
        entireAmountTextView = findViewById(R.id.event_entire_amount_text_view);
        paidAmountTextView = findViewById(R.id.event_paid_amount_text_view);
        remainAmountTextView = findViewById(R.id.event_remain_amount_text_view);
        progressBar = findViewById(R.id.event_detail_progress_bar);
        extraMenu = findViewById(R.id.event_extra_menu);
    }

    @Override
    protected void setData() {
        extraMenu.setVisibility(View.GONE);

        eventTitleTextView.setText(event.getTitle());
        eventAmountTextView.setText(StringUtil.getFormatAmount(event.getAmount(), true));
        eventDestTextView.setText(StringUtil.getFormattedPan(event.getTarget()));
        eventDestNameTextView.setText(event.getTargetName());
        eventDateTextView.setText(TimeUtil.getFormattedTime(event.getExecuteDate(), TimeShowType.SHORT_DATE));
        eventDayNameTextView.setText(event.getExecuteDay().getPersianWeekDayName());
        eventTransactionStatusTextView.setText(StringUtil.getTransactionStatusPersianName(event.getTransactionStatus()));
        calculateEventData();
    }

    private void calculateEventData() {
        int paidEventCount = 0;
        // An occurrence counts as paid when its status is DONE, PAID or AUTO_PAID; SKIPPED,
        // CANCELED and every other status count as unpaid.
        for (Event toCheckEvent : events) {
            if (toCheckEvent.getTransactionStatus().equals(TransactionStatus.DONE)
                    || toCheckEvent.getTransactionStatus().equals(TransactionStatus.PAID)
                    || toCheckEvent.getTransactionStatus().equals(TransactionStatus.AUTO_PAID))
                paidEventCount++;
        }
        // A regular event stored with amount 0 takes the shown event's amount and is saved, so
        // later lookups in setEvent get that value. Every installment in the totals below is
        // valued at this single amount.
        if (regularEvent.getAmount() == 0) {
            regularEvent.setAmount(event.getAmount());
            regularEvent.save();
        }
        // Example: 3 paid out of 12 with an amount of 500000 gives progress 25, entire 6000000,
        // paid 1500000, and remain 4500000 shown as 9 installments. The int cast truncates, so 1
        // paid out of 3 shows 33.
        double progressRatio = (double) paidEventCount / regularEvent.getExecuteTime() * 100;
        long entireAmount = (regularEvent.getExecuteTime() * regularEvent.getAmount());
        long paidAmount = (paidEventCount * regularEvent.getAmount());
        long remainAmount = ((regularEvent.getExecuteTime() - paidEventCount) * regularEvent.getAmount());
        entireAmountTextView.setText(StringUtil.getFormatAmount(entireAmount) + " (" + regularEvent.getExecuteTime() + " " + context.getString(R.string.installment_name) + ")");
        paidAmountTextView.setText(StringUtil.getFormatAmount(paidAmount) + " (" + paidEventCount + " " + context.getString(R.string.installment_name) + ")");
        remainAmountTextView.setText(StringUtil.getFormatAmount(remainAmount) + " (" + (regularEvent.getExecuteTime() - paidEventCount) + " " + context.getString(R.string.installment_name) + ")");
        progressBar.setProgress((int) progressRatio);
        // Start and end dates come from the first and last list entries, so they match the series
        // bounds only if the data source returns the events ordered by date. This step requires at
        // least one related event.
        eventStartTextView.setText(TimeUtil.getFormattedTime(events.get(0).getExecuteDate(), TimeShowType.SHORT_DATE));
        eventEndTextView.setText(TimeUtil.getFormattedTime(events.get(events.size() - 1).getExecuteDate(), TimeShowType.SHORT_DATE));
    }

    /**
     * Overrides the base hook with an empty body, so no listeners are set here, not even those the
     * base class would install.
     */
    @Override
    protected void setListeners() {

    }

    public void setEvent(Event event) {
        this.event = event;
        // Both lookups use the event's regular event id, and the list is copied into a new
        // ArrayList that this dialog holds.
        events = new ArrayList<>(AppDataSource.getInstance().getRelatedRegularEvents(event.getRegularEventId()));
        regularEvent = AppDataSource.getInstance().getRegularEvent(event.getRegularEventId());
    }
}
