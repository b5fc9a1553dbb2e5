/*
 * Draws the separator rows of an event timeline, either a tall month header or a shorter week
 * banner, chosen by the Event's type and dated from its execute date through PersianCalendar. bind
 * converts the date, takes one branch, then writes the changed height back through
 * setLayoutParams. getSeasonDrawable maps a month number to a season background.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.FontType;
import com.lannedor.mbank.util.ColorUtil;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.util.Utils;
import com.lannedor.mbank.view.CustomTextView;
import com.sahandrc.calendar.PersianCalendar;

public class DateSeparatorViewHolder extends CustomRecycleViewHolder {
    private RelativeLayout rootView;
    private CustomTextView dateTextView;
    /**
     * Replaced with a fresh calendar on each bind, and moved forward six days in the week branch.
     */
    private PersianCalendar day;

    public DateSeparatorViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    public void registerWidgets(View view) {
        rootView = (RelativeLayout) view.findViewById(R.id.date_root_view);
        dateTextView = (CustomTextView) view.findViewById(R.id.date_text_view);
    }

    @Override
    public void bind(Object dataModel, int position) {

        if (dataModel instanceof Event) {
            Event model = (Event) dataModel;
            day = new PersianCalendar();
            day.setTimeInMillis(model.getExecuteDate());

            // Changed in place in both branches; the new height only takes effect when
            // setLayoutParams reapplies it below.
            RecyclerView.LayoutParams rootParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            if (model.getEventType().equals(EventType.MONTH_SEPARATOR)) {
                dateTextView.setText(day.getPersianMonthName() + " " + day.getPersianYear());
                dateTextView.setTextColor(getColor(R.color.white));
                dateTextView.setTypeface(MBankApplication.getTypeFace(FontType.NORMAL), Typeface.BOLD);
                rootView.setBackgroundResource(getSeasonDrawable(day.getPersianMonth()));
                // Month headers take 30% of the screen height, e.g. 600 px on a 2000 px screen,
                // while week banners take 10%.
                rootParams.height = (int) (Utils.getScreenHeightPx(context) * 0.30);
            } else {
                int day1 = day.getPersianDay();
                int monthNumber = day.getPersianMonth();
                String monthStr1 = day.getPersianMonthName();
                // The banner spans seven days: the event's day and the six days after it.
                day = TimeUtil.addDay(day, 6);
                int day2 = day.getPersianDay();
                String monthStr2 = day.getPersianMonthName();
                StringBuilder text = new StringBuilder("");
                // The first month name is added only when the range wraps into the next month,
                // detected by day2 < day1: days 28 and 3 give "28 month1-3 month2", while 5 and 11
                // give "5-11 month2".
                text.append(day1).append(day2 < day1 ? " " + monthStr1 : "").append("-").append(day2).append(" ").append(monthStr2);
                dateTextView.setText(text.toString());
                dateTextView.setTextColor(getColor(R.color.white));
                rootView.setBackgroundColor(ColorUtil.getWeekColor(monthNumber));
                rootView.setPadding(0, 0, 0, Utils.convertDpToPixel(8, context));
                rootParams.height = (int) (Utils.getScreenHeightPx(context) * 0.10);
            }
            rootView.setLayoutParams(rootParams);
        }
    }

    private int getSeasonDrawable(int monthNumber) {
        // Integer division groups months 1-3, 4-6, 7-9 and 10-12 into seasons 0 to 3, e.g. month
        // 10 gives 9/3 = 3, winter. Values that give any other season fall to the spring default.
        int season = (monthNumber - 1) / 3;
        switch (season) {
            case 0:
                return R.drawable.spring;
            case 1:
                return R.drawable.summer;
            case 2:
                return R.drawable.autumn;
            case 3:
                return R.drawable.winter;
            default:
                return R.drawable.spring;
        }
    }
}
