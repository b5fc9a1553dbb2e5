/*
 * Shows one month of a Persian calendar in a grid and reports day taps to a listener. The month is
 * today's month shifted by the month_diff argument. populateGrid builds the cells week by week,
 * putting PersianCalendarView.epochDate in empty slots and reversing each week for right-to-left
 * display, then hands the list to CalendarAdapter. onDayClick ignores placeholder cells and days
 * outside PersianCalendarView's selectable range.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.interfaces.CalenderPageListener;
import com.lannedor.mbank.view.PersianCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.CalendarAdapter;
import unnamed.Logger;
import unnamed.PersianDate;

public class CalenderPageFragment extends AppPageFragment {
    private GridView calendarGrid;

    private int monthDiff;
    private PersianDate displayedDate;
    private CalenderPageListener daySelectedListener;

    private CalendarAdapter calendarAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        suppressResumeActions();
        return inflater.inflate(R.layout.bimeh_calendar_layout, container, false);
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        // getArguments must be non-null; a missing key gives 0, which means today's month.
        monthDiff = getArguments().getInt("month_diff", 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        suppressResumeActions();
        initDisplayedMonth();
        populateGrid();
    }

    @Override
    protected void bindViews() {
        calendarGrid = findViewById(R.id.calendar_grid);

        calendarAdapter = new CalendarAdapter(getActivity());
        calendarGrid.setAdapter(calendarAdapter);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        calendarGrid.setOnItemClickListener(this::onDayClick);
    }

    private void onDayClick(AdapterView<?> parent, View view, int position, long id) {
        PersianDate date = calendarAdapter.getDay(position);
        Logger.log("day selected", date.getPersianLongDate());
        if (daySelectedListener == null) return;

        // Cells whose time is 0 are skipped before the range check.
        if (date.getTimeInMillis() == 0) return;

        // Both bounds are inclusive; only days strictly before the minimum or after the maximum
        // are refused.
        if (date.getTimeInMillis() < PersianCalendarView.minimumSelectableDay.getTimeInMillis()
                || date.getTimeInMillis() > PersianCalendarView.maximumSelectableDay.getTimeInMillis()) {
            return;
        }
        daySelectedListener.onDaySelected(date);
    }

    private void populateGrid() {
        int month = displayedDate.getPersianMonth();
        int year = displayedDate.getPersianYear();

        ArrayList<PersianDate> dates = new ArrayList<>();

        // i counts grid slots from 1 to 42, and j is the next day of the month to place.
        int i = 1;
        int j = 1;
        // Six weeks of cells; each row is reversed for right-to-left display
        List<PersianDate> s = new ArrayList<>();
        while (i <= 42) {
            PersianDate temp = new PersianDate();
            temp.setPersianDate(year, month, j);
            // Converts Calendar's Sunday=1…Saturday=7 to a Saturday-first index: Saturday 1,
            // Sunday 2, and so on to Friday 7.
            int dayOfWeek = mapDayOfWeek(temp.get(Calendar.DAY_OF_WEEK));

            // Slots before the weekday of day 1, or after the month rolls into the next one (the
            // year check covers the last month rolling into month 1), get placeholders. Example:
            // if day 1 is a Monday (index 3), slots 1 and 2 are placeholders and day 1 fills slot
            // 3.
            if (dayOfWeek > i || temp.getPersianMonth() > month || temp.getPersianYear() > year) {
                s.add(PersianCalendarView.epochDate);
            } else {
                s.add(temp);
                // A week is flushed only when a real day fills its seventh cell; reversing puts
                // Saturday on the right.
                if (s.size() == 7) {
                    Collections.reverse(s);
                    dates.addAll(s);
                    s = new ArrayList<>();
                }
                j++;
            }
            i++;
        }

        // After the loop, s holds the last partial week plus placeholders from past the month's
        // end. Those placeholders are stripped, then the row is padded back to seven and reversed.
        // Example: a month ending on a Tuesday (index 4) gives four days followed by three
        // placeholders, which land on the left. An empty leftover adds no row.
        Iterator iterator = s.iterator();
        while (iterator.hasNext()) {
            if (((PersianDate) iterator.next()).equals(PersianCalendarView.epochDate)) {
                iterator.remove();
            }
        }

        while (!s.isEmpty() && s.size() < 7) {
            s.add(PersianCalendarView.epochDate);
        }

        Collections.reverse(s);

        dates.addAll(s);

        calendarAdapter.setDays(dates);
        calendarGrid.setAdapter(calendarAdapter);
    }

    private void initDisplayedMonth() {
        displayedDate = new PersianDate();
        // Anchoring on day 10 instead of today's day gives a date every month has before monthDiff
        // months are added.
        displayedDate.setPersianDate(PersianCalendarView.today.getPersianYear(), PersianCalendarView.today.getPersianMonth(), 10);
        displayedDate.addPersianField(Calendar.MONTH, monthDiff);
    }

    public void setDaySelectedListener(CalenderPageListener daySelectedListener) {
        this.daySelectedListener = daySelectedListener;
    }

    private int mapDayOfWeek(int jc) {
        switch (jc) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 5;
            case 5:
                return 6;
            case 6:
                return 7;
            case 7:
                return 1;
        }
        // Any value outside 1 to 7 is treated as Saturday.
        return 1;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public CharSequence getTitleText() {
        return null;
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }
}
