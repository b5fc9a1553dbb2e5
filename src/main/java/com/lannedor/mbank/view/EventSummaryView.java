/*
 * Lists upcoming events grouped by day, built on demand rather than in the constructor.
 * inflateView inflates the layout once, clears rows from an earlier pass and repopulates from
 * TransactionRepository, so it can be called again to refresh. The view hides itself when the tile
 * animation setting is off or there are no events. Row clicks go to an EventSummaryListener and
 * are ignored while none is set.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.sina.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils;
import unnamed.DeviceUtils;
import unnamed.EventSummaryListener;
import unnamed.MoneyFormatter;
import unnamed.SettingManager;
import unnamed.TransactionRepository;

public class EventSummaryView extends LinearLayout {
    public LinearLayout summaryContainer;

    public LayoutInflater inflater;
    public Context context;

    public EventSummaryListener eventSummaryListener;

    public EventSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Only the inflater is prepared here; nothing is shown until inflateView is called.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void inflateView() {
        // A non-null container means the layout was already inflated, so repeat calls only rebuild
        // the rows.
        if (summaryContainer == null)
            inflate(context, R.layout.event_summary_view, EventSummaryView.this);
        initContainer();
        populateEvents();
    }

    public final void initContainer() {
        if (summaryContainer != null) {
            summaryContainer.removeAllViews();
        }
        summaryContainer = findViewById(R.id.event_summary_container);
    }

    public final void populateEvents() {
        if (!SettingManager.getInstance().isTileAnimationEnabled()) {
            this.setVisibility(GONE);
            return;
        }
        // A copy, so row click handlers index a list of their own rather than the repository's.
        List<Event> events = new ArrayList<>(TransactionRepository.getInstance().getUpcomingEvents());
        if (events.isEmpty()) {
            this.setVisibility(GONE);
            return;
        }

        this.setVisibility(VISIBLE);
        summaryContainer.addView(inflater.inflate(R.layout.event_summery_header, null, true));

        for (int i = 0; i < events.size(); i++) {

            // a day header starts each group of events on the same day
            if (i == 0 || !DateUtils.isSameDay(events.get(i).getExecuteDay(), events.get(i - 1).getExecuteDay())) {
                // Grouping compares each event only with the one before it, so same-day events
                // form one group only when adjacent; e.g. days A, A, B give header A, two rows, a
                // separator, header B, one row.
                if (i > 0)
                    summaryContainer.addView(inflater.inflate(R.layout.separator, null, false));
                View header = inflater.inflate(R.layout.day_separator_view, null, false);
                ((CustomTextView) header.findViewById(R.id.day_date_text_view)).setText(DateUtils.formatTime(events.get(i).getExecuteDate(), TimeShowType.SHORT_DATE));
                ((CustomTextView) header.findViewById(R.id.day_name_text_view)).setText(events.get(i).getExecuteDay().getPersianWeekDayName());
                summaryContainer.addView(header);
            }

            // Inflating against this view with attachToRoot false gives the row LinearLayout
            // params, which the cast below needs; the row is added to summaryContainer afterwards.
            View child = inflater.inflate(R.layout.event_summary_row_view, this, false);
            ((CustomTextView) child.findViewById(R.id.event_amount_text_view)).setText(MoneyFormatter.formatEventAmount(events.get(i).getAmount(), false));
            CustomTextView eventTitleTextView = child.findViewById(R.id.event_title_text_view);
            // Cheque events get a title built from two strings and the target name; others use
            // their own title.
            if (events.get(i).getEventType() == EventType.CHEQUE)
                eventTitleTextView.setText(new StringBuilder(context.getString(R.string.cheque)).append(" ").append(context.getString(R.string.cheque_target_2)).append(" ").append(events.get(i).getTargetName()).toString());
            else
                eventTitleTextView.setText(events.get(i).getTitle());
            final LinearLayout.LayoutParams relayParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            int margin = DeviceUtils.dpToPx(12.0F, context);
            // 12dp above each row and half that, 6dp, below.
            relayParams.setMargins(0, margin, 0, margin / 2);
            child.setLayoutParams(relayParams);
            // Copied into a final local so the click handler keeps this row's index.
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventSummaryListener == null) return;
                    eventSummaryListener.onEventClicked(events.get(position));
                }
            });
            summaryContainer.addView(child);
        }
    }

    public void setEventSummeryListener(EventSummaryListener eventSummeryListener) {
        this.eventSummaryListener = eventSummeryListener;
    }
}
