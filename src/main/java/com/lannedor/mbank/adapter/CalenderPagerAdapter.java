/*
 * Pages through months between PersianCalendarView's minimum and maximum selectable days, with one
 * CalenderPageFragment per page. The constructor sets the page count to twelve per year between
 * the two bounds' years and works out which page shows today's month. Each page receives a
 * month_diff equal to its distance from that current page, so the current page gets 0. Pages are
 * rebuilt on every data change, since getItemPosition returns POSITION_NONE.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lannedor.mbank.fragment.CalenderPageFragment;
import com.lannedor.mbank.interfaces.CalenderPageListener;
import com.lannedor.mbank.view.PersianCalendarView;

public class CalenderPagerAdapter extends FragmentPagerAdapter {
    /**
     * App context
     */
    private Context context;

    /**
     * Page count
     */
    private int size;

    /**
     * Current page position
     */
    private int currentPosition;

    /**
     * On calender day click listener
     */
    private CalenderPageListener calenderPageListener;

    /**
     * Constructor
     *
     * @param context               app context
     * @param fragmentManager       fragment manager
     * @param calenderPageListener  on calender day click listener
     */
    public CalenderPagerAdapter(Context context, FragmentManager fragmentManager, CalenderPageListener calenderPageListener) {
        super(fragmentManager);
        this.context = context;
        this.calenderPageListener = calenderPageListener;

        // Counts whole years only. For example, minimum year 1395 and maximum year 1397 give 24
        // pages.
        size = (((PersianCalendarView.maximumSelectableDay.getPersianYear() - PersianCalendarView.minimumSelectableDay.getPersianYear()) * 12));
        // When today falls in the minimum's own month, today is the last page.
        if (PersianCalendarView.today.getPersianYear() == PersianCalendarView.minimumSelectableDay.getPersianYear() &&
                PersianCalendarView.today.getPersianMonth() == PersianCalendarView.minimumSelectableDay.getPersianMonth())
            currentPosition = size - 1;
        else {
            // With minimum year 1395, today year 1396 and month 5: (1396-1395-1)*12+5-1 = 4, then
            // |4-24| = 20 becomes the current page.
            currentPosition = ((PersianCalendarView.today.getPersianYear() - PersianCalendarView.minimumSelectableDay.getPersianYear() - 1) * 12) +
                    PersianCalendarView.today.getPersianMonth() - 1;
            currentPosition = Math.abs(currentPosition - size);
        }
    }

    @Override
    public Fragment getItem(int position) {
        CalenderPageFragment calenderPageFragment = new CalenderPageFragment();
        calenderPageFragment.setDaySelectedListener(calenderPageListener);
        Bundle bundle = new Bundle();
        // Pages before the current one get positive diffs and pages after it get negative ones;
        // with current 20, page 18 gets 2.
        bundle.putInt("month_diff", currentPosition - position);
        calenderPageFragment.setArguments(bundle);
        return calenderPageFragment;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Get current selected fragment
     *
     * @return current selected fragment
     */
    public int getCurrentPosition() {
        return currentPosition;
    }
}
