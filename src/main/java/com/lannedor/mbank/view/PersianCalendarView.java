/*
 * Hosts a month-by-month Persian calendar in a ViewPager and reports picked days and month changes
 * to a DateSelectListener. today, the selectable range and the event days are static, so every
 * instance shares them and each constructor resets them. setupCalendar, directly or through
 * initToday or initAtTime, must run before anything that touches views. It inflates the layout,
 * finds the views, creates the day listener and only then builds the pager adapter with it. Month
 * titles are worked out from today plus the pager offset.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.lannedor.mbank.adapter.CalenderPagerAdapter;
import com.lannedor.mbank.interfaces.CalenderPageListener;
import com.lannedor.mbank.sina.R;
import com.sahandrc.calendar.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.CalendarDate;
import unnamed.CalendarViewListener;
import unnamed.DateSelectListener;
import unnamed.DateUtils;
import unnamed.PersianDate;

public class PersianCalendarView extends LinearLayout {

    public CalenderPageListener daySelectListener;
    public DateSelectListener dateSelectListener;
    public CustomTextView monthText;
    public CustomTextView yearText;
    public CustomTextView nextMonthButton;
    public CustomTextView prevMonthButton;

    public View rootView;
    public View controllerLayout;
    public ViewPager viewPager;

    /**
     * Static and overwritten by each constructor and by setupCalendar, so the values from the
     * latest setup apply to every instance.
     */
    public static CalendarDate today;
    public static CalendarDate maximumSelectableDay;
    public static CalendarDate minimumSelectableDay;

    public static PersianDate epochDate;
    public static ArrayList<CalendarDate> eventDays = new ArrayList<>();
    public CalendarDate displayDate;
    public CalenderPagerAdapter pagerAdapter;
    public FragmentManager fragmentManager;

    public int viewHeight = 0;
    public CalendarViewListener calendarViewListener;
    public Context context;

    public PersianCalendarView(Context context) {
        super(context);
        this.context = context;
        // The constructor's default range runs from 1375/1/1 to 1419/1/1; setupCalendar uses
        // 1419/12/29 as its upper default instead.
        minimumSelectableDay = new CalendarDate();
        minimumSelectableDay.setDate(1375, 1, 1);
        maximumSelectableDay = new CalendarDate();
        maximumSelectableDay.setDate(1419, 1, 1);
        today = new CalendarDate();
        today.setTimeInMillis(DateUtils.nowMillis());
        epochDate = new PersianDate();
        epochDate.setTimeInMillis(0);
    }

    public PersianCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        minimumSelectableDay = new CalendarDate();
        minimumSelectableDay.setDate(1375, 1, 1);
        maximumSelectableDay = new CalendarDate();
        maximumSelectableDay.setDate(1419, 1, 1);
        today = new CalendarDate();
        today.setTimeInMillis(DateUtils.nowMillis());
        epochDate = new PersianDate();
        epochDate.setTimeInMillis(0);
    }

    public void setupCalendar(FragmentManager fragmentManager,
                              DateSelectListener dateSelectListener,
                              ArrayList<CalendarDate> eventDays,
                              long todayMillis, CalendarDate minimum, CalendarDate maximum) {
        this.fragmentManager = fragmentManager;
        this.dateSelectListener = dateSelectListener;
        PersianCalendarView.eventDays = eventDays;
        // Moves the shared today too, so initAtTime makes the given time the base for month titles
        // and for getMonth and getYear.
        today.setTimeInMillis(todayMillis);
        // A given bound replaces the static reference with the caller's object; null keeps the
        // current object and resets its date in place.
        if (minimum != null)
            minimumSelectableDay = minimum;
        else
            minimumSelectableDay.setDate(1375, 1, 1);
        if (maximum != null)
            maximumSelectableDay = maximum;
        else
            maximumSelectableDay.setDate(1419, 12, 29);
        displayDate = new CalendarDate();
        displayDate.setTimeInMillis(todayMillis);

        inflate(context, R.layout.calender_view, this);
        setClickable(true);
        setFocusable(true);

        rootView = findViewById(R.id.calender_root_view);
        controllerLayout = findViewById(R.id.calender_controller_layout);
        viewPager = (ViewPager) findViewById(R.id.calender_view_pager);
        monthText = (CustomTextView) findViewById(R.id.month_text_view);
        yearText = (CustomTextView) findViewById(R.id.year_text_view);
        nextMonthButton = (CustomTextView) findViewById(R.id.calender_next_month);
        prevMonthButton = (CustomTextView) findViewById(R.id.calender_prev_month);

        // setupListeners creates daySelectListener, which setupPager passes to the adapter; in the
        // reverse order the adapter would receive null.
        setupListeners();
        setupPager();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The listener gets the previous bottom and the new one before the new value is stored; on
        // the first layout the previous value is 0.
        super.onLayout(changed, left, top, right, bottom);

        if (calendarViewListener != null)
            calendarViewListener.onHeightChanged(viewHeight, bottom);

        viewHeight = bottom;
    }

    public void previousMonth() {
        // There is no bounds check here; ViewPager clamps the index to its page range.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    public void nextMonth() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public String getDateTitle() {
        return displayDate.getMonthName() + " " + displayDate.getYear();
    }

    public CalendarDate getDisplayDate() {
        return displayDate;
    }

    /**
     * Returns the month of today, not of the page on screen; getDisplayDate gives the shown month.
     */
    public int getMonth() {
        return today.getMonth();
    }

    public int getYear() {
        return today.getYear();
    }

    public void setControllerVisible(boolean visible) {
        controllerLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Reuses the shared today's time and starts with an empty event list.
     */
    public void initToday(FragmentManager fragmentManager, DateSelectListener dateSelectListener,
                          CalendarDate minimum, CalendarDate maximum) {
        setupCalendar(fragmentManager, dateSelectListener, new ArrayList<CalendarDate>(), today.getTimeInMillis(), minimum, maximum);
    }

    public void initAtTime(FragmentManager fragmentManager, DateSelectListener dateSelectListener,
                           long timeInMillis, CalendarDate minimum, CalendarDate maximum) {
        setupCalendar(fragmentManager, dateSelectListener, new ArrayList<CalendarDate>(), timeInMillis, minimum, maximum);
    }

    @Override
    public void setBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    public final void setupPager() {
        pagerAdapter = new CalenderPagerAdapter(context, fragmentManager, daySelectListener);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        // Opens on the adapter's start position, the offset-zero page that onPageSelected maps to
        // today's month.
        viewPager.setCurrentItem(pagerAdapter.getCurrentPosition());
        monthText.setText(displayDate.getMonthName());
        yearText.setText(displayDate.getYear() + "");
    }

    public final void setupListeners() {
        daySelectListener = new CalenderPageListener() {
            @Override
            public void onDaySelected(PersianCalendar dayDate) {
                // The month page hands over its PersianDate cell.
                notifyDateSelected((CalendarDate) dayDate);
            }
        };

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilt from day 10 of today's month on every swipe, so the result depends only
                // on the page. With start 100, page 102 adds -2 months and page 98 adds +2.
                displayDate.setDate(today.getYear(), today.getMonth(), 10);
                // pages before the start position are later months
                displayDate.add(Calendar.MONTH, pagerAdapter.getCurrentPosition() - position);
                monthText.setText(displayDate.getMonthName());
                yearText.setText(displayDate.getYear() + "");
                if (dateSelectListener != null)
                    dateSelectListener.onMonthChanged(displayDate.getYear(), displayDate.getMonth());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // pages run in reverse month order, so each button moves the pager the opposite way
        nextMonthButton.setOnClickListener(this::onPrevMonthClick);
        prevMonthButton.setOnClickListener(this::onNextMonthClick);
    }

    private void onPrevMonthClick(View v) {
        previousMonth();
    }

    private void onNextMonthClick(View v) {
        nextMonth();
    }

    /**
     * Replaces the shared list for every instance, keeping a reference to the caller's list.
     */
    public static void setEventDays(ArrayList<CalendarDate> evenDays) {
        eventDays = evenDays;
    }

    public static void setMaximumSelectableDay(CalendarDate maximum) {
        maximumSelectableDay = maximum;
    }

    public static void setMinimumSelectableDay(CalendarDate minimum) {
        minimumSelectableDay = minimum;
    }

    public void setCalenderViewListener(CalendarViewListener calendarViewListener) {
        this.calendarViewListener = calendarViewListener;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * Selections are dropped when no DateSelectListener was given.
     */
    private void notifyDateSelected(CalendarDate selectedDate) {
        if (dateSelectListener != null)
            dateSelectListener.onDateSelected(selectedDate);
    }
}
