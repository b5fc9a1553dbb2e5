/*
 * Renders one payment event row: title, formatted amount, target name and account, short execute
 * date, weekday name and transaction status, on a background colored by the event's month. bind
 * stores the event and its position in fields. The two click handlers that setListener installs
 * once read those fields at tap time, so a recycled holder reports the item it currently shows.
 * registerWidgets must run before bind or setListener use the views.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.interfaces.EventHolderListener;
import com.lannedor.mbank.util.ColorUtil;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;

public class EventViewHolder extends CustomRecycleViewHolder {
    private CustomTextView eventTitleTextView;
    private CustomTextView eventDestTextView;
    private CustomTextView eventAmountTextView;
    private CustomTextView eventDestNameTextView;
    private CustomTextView eventDateTextView;
    private CustomTextView eventDayNameTextView;
    private CustomTextView eventTransactionStatusTextView;
    private ImageView extraMenu;
    private View rootView;
    /**
     * Latest bound event and position, shared with the click handlers below.
     */
    private Event event;
    private int position;
    private EventHolderListener eventHolderListener;

    public EventViewHolder(Context context, View view, EventHolderListener listener) {
        super(context, view);
        this.eventHolderListener = listener;
    }

    @Override
    public void registerWidgets(View view) {
        rootView = view.findViewById(R.id.transaction_holder_root_view);
        eventTitleTextView = (CustomTextView) view.findViewById(R.id.event_title_text_view);
        eventDestTextView = (CustomTextView) view.findViewById(R.id.event_dest_text_view);
        eventAmountTextView = (CustomTextView) view.findViewById(R.id.event_amount_text_view);
        eventDestNameTextView = (CustomTextView) view.findViewById(R.id.event_dest_name_text_view);
        eventDateTextView = (CustomTextView) view.findViewById(R.id.event_date_text_view);
        eventDayNameTextView = (CustomTextView) view.findViewById(R.id.event_day_name_text_view);
        eventTransactionStatusTextView = (CustomTextView) view.findViewById(R.id.event_transaction_status_text_view);
        extraMenu = (ImageView) view.findViewById(R.id.event_extra_menu);
    }

    @Override
    public void bind(Object dataModel, int position) {
        // Data that is not an Event is ignored, leaving whatever the row showed before.
        if (dataModel instanceof Event) {
            event = (Event) dataModel;
            this.position = position;

            eventTitleTextView.setText(event.getTitle());
            eventAmountTextView.setText(StringUtil.getFormatAmount(event.getAmount()));
            eventDestNameTextView.setText(event.getTargetName());
            eventDateTextView.setText(TimeUtil.getFormattedTime(event.getExecuteDate(), TimeShowType.SHORT_DATE));
            eventDayNameTextView.setText(event.getExecuteDay().getPersianWeekDayName());
            eventTransactionStatusTextView.setText(StringUtil.getTransactionStatusPersianName(event.getTransactionStatus()));
            // The target type is stored as an enum ordinal; both card kinds get PAN formatting,
            // and any other type shows the raw target string.
            if (event.getTargetType() == AccountType.CARD.ordinal() || event.getTargetType() == AccountType.CARD_SHETAB.ordinal()) {
                eventDestTextView.setText(StringUtil.getFormattedPan(event.getTarget()));
            } else {
                eventDestTextView.setText(event.getTarget());
            }
            // The color depends only on the Persian month of the execute day, so rows in the same
            // month share a background.
            rootView.setBackgroundColor(ColorUtil.getMonthColor(event.getExecuteDay().getPersianMonth()));
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        // A row tap and a tap on the extra menu icon go to separate listener callbacks; neither
        // checks the listener for null, so one must be passed to the constructor.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHolderListener.onPaymentEventClick(event, position);
            }
        });

        extraMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHolderListener.onPaymentEventMenuClick(event, position);
            }
        });
    }
}
