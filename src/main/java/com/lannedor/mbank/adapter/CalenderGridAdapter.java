/*
 * Feeds a grid of calendar day cells from a list of PersianCalendar days, reusing cell views
 * through a ViewHolder kept in each view's tag. A day whose time is zero marks an empty cell and
 * is hidden and disabled. Any other day shows its day number, in white inside
 * PersianCalendarView's selectable range and gray outside it, plus an event marker when TimeUtil
 * reports an event that day. getDay gives callers the calendar for a position, since getItem
 * returns null.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannedor.mbank.R;
import com.lannedor.mbank.util.TimeUtil;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.PersianCalendarView;
import com.sahandrc.calendar.PersianCalendar;

import java.util.ArrayList;

public class CalenderGridAdapter extends BaseAdapter {

    /**
     * Context for view
     */
    private Context context;

    /**
     * Month day
     */
    private ArrayList<PersianCalendar> days;

    /**
     * Constructor
     *
     * @param context context param
     */
    public CalenderGridAdapter(Context context) {
        this.context = context;
        days = new ArrayList<>();
    }

    /**
     * Set days in adapter
     *
     * @param days month days
     */
    public void setDays(ArrayList<PersianCalendar> days) {
        // Replaces the list reference; the caller must refresh the grid afterwards.
        this.days = days;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.calender_day_view_holder, null);
            holder = new ViewHolder();
            holder.eventDayMarkView = convertView.findViewById(R.id.event_day_marker);
            holder.dayTextView = (CustomTextView) convertView.findViewById(R.id.day_text_view);
            convertView.setTag(holder);
        } else {
            // A recycled cell already carries its holder in the tag, so no lookups repeat.
            holder = (ViewHolder) convertView.getTag();
        }
        PersianCalendar day = days.get(position);
        // Zero milliseconds marks a filler cell, such as padding before the month's first day.
        if (day.getTimeInMillis() == 0) {
            holder.dayTextView.setVisibility(View.INVISIBLE);
            holder.dayTextView.setEnabled(false);
            holder.eventDayMarkView.setVisibility(View.GONE);
        } else {
            // Visibility is set again because a recycled cell may have been hidden as a filler.
            holder.dayTextView.setVisibility(View.VISIBLE);
            holder.dayTextView.setText(String.valueOf(day.getPersianDay()));
            // Both bounds are inclusive: a day equal to the maximum selectable day is still white.
            holder.dayTextView.setTextColor(context.getResources().getColor((day.getTimeInMillis() >= PersianCalendarView.minimumSelectableDay.getTimeInMillis() && day.getTimeInMillis() <= PersianCalendarView.maximumSelectableDay.getTimeInMillis()) ? R.color.white : R.color.gray));
            holder.eventDayMarkView.setVisibility(TimeUtil.isDayEventDay(day) ? View.VISIBLE : View.GONE);
        }

        return convertView;
    }

    /**
     * Get day by position
     *
     * @param position day position
     * @return day
     */
    public PersianCalendar getDay(int position) {
        return days.get(position);
    }

    /**
     * View holder class for performance
     */
    class ViewHolder {
        /**
         * Day text view
         */
        CustomTextView dayTextView;

        /**
         * Event mark view
         */
        View eventDayMarkView;
    }
}
