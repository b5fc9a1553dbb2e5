/*
 * List row for a cheque Event. bind copies the event's title, formatted amount, source, short due
 * date, target name, weekday and status into text views, and row and menu taps go to an
 * EventHolderListener. bind stores the event and its position in fields, and the click listeners
 * attached in setListener read those fields at tap time, so a tap reports the item that was bound
 * last. When chequeMode is false the row background is tinted by the event's month; when it is
 * true, the background stays as the layout sets it.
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

public class ChequeEventViewHolder extends CustomRecycleViewHolder {

    private EventHolderListener eventHolderListener;
    private boolean chequeMode;

    private View rootView;
    private CustomTextView chequeTitleTextView;
    private CustomTextView chequeAmountTextView;
    private CustomTextView chequeSourceTextView;
    private CustomTextView chequeDateTextView;
    private CustomTextView chequeTargetNameTextView;
    private CustomTextView chequeDayNameTextView;
    private CustomTextView chequeStatusTextView;
    private ImageView extraMenu;

    /**
     * Last bound event and its adapter position, read by the click listeners. They are null and
     * zero until bind has received an Event.
     */
    private Event event;
    private int position;

    public ChequeEventViewHolder(Context context, View itemView, EventHolderListener eventHolderListener, boolean chequeMode) {
        super(context, itemView);
        this.eventHolderListener = eventHolderListener;
        this.chequeMode = chequeMode;
    }

    @Override
    public void registerWidgets(View rootView) {
        // Only this lookup writes the rootView field. The lookups that follow use the rootView
        // parameter, which shadows the field, so they search the whole holder view rather than the
        // cheque_holder_root_view child.
        this.rootView = rootView.findViewById(R.id.cheque_holder_root_view);
        this.chequeTitleTextView = (CustomTextView) rootView.findViewById(R.id.cheque_title_text_view);
        this.chequeAmountTextView = (CustomTextView) rootView.findViewById(R.id.cheque_amount_text_view);
        this.chequeSourceTextView = (CustomTextView) rootView.findViewById(R.id.cheque_source_text_view);
        this.chequeDateTextView = (CustomTextView) rootView.findViewById(R.id.cheque_due_date_text_view);
        this.chequeTargetNameTextView = (CustomTextView) rootView.findViewById(R.id.cheque_target_name_text_view);
        this.chequeDayNameTextView = (CustomTextView) rootView.findViewById(R.id.cheque_day_name_text_view);
        this.chequeStatusTextView = (CustomTextView) rootView.findViewById(R.id.cheque_status_text_view);
        this.extraMenu = (ImageView) rootView.findViewById(R.id.cheque_extra_menu);
    }

    @Override
    public void bind(Object model, int position) {
        if (model instanceof Event) {
            event = (Event) model;
            this.position = position;
            chequeTitleTextView.setText(event.getTitle());
            chequeAmountTextView.setText(StringUtil.getFormatAmount(event.getAmount(), false));
            chequeSourceTextView.setText(event.getTarget());
            chequeDateTextView.setText(TimeUtil.getFormattedTime(event.getExecuteDate(), TimeShowType.SHORT_DATE));
            // The label is built from the cheque_target string, then a colon and a space, then the
            // target name.
            chequeTargetNameTextView.setText(getString(R.string.cheque_target) + ": " + event.getTargetName());
            chequeDayNameTextView.setText(event.getExecuteDay().getPersianWeekDayName());
            chequeStatusTextView.setText(StringUtil.getChequeStatusName(event.getChequeStatus()));
            // In month mode the colour is recomputed on every bind, so a recycled row takes the
            // new event's colour instead of keeping the old one.
            if (!chequeMode)
                rootView.setBackgroundColor(ColorUtil.getMonthColor(event.getExecuteDay().getPersianMonth()));
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHolderListener.onChequeEventClick(event, position);
            }
        });
        extraMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventHolderListener.onChequeEventMenuClick(event, position);
            }
        });
    }
}
