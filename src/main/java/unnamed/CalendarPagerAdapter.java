package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lannedor.mbank.view.PersianCalendarView;

import java.util.Calendar;

/**
 * The month pages of PersianCalendarView, latest first: page 0 is the month of the maximum
 * selectable day, the last page that of the minimum one, and the start page today's month. A page
 * is a grid of the month's days, weeks starting on Saturday; a tapped day goes to the listener.
 */
public class CalendarPagerAdapter extends FragmentStatePagerAdapter {
    private final DaySelectListener daySelectListener;

    public CalendarPagerAdapter(Context context, FragmentManager fragmentManager, DaySelectListener daySelectListener) {
        super(fragmentManager);
        this.daySelectListener = daySelectListener;
    }

    private static int monthIndex(CalendarDate date) {
        return date.getYear() * 12 + date.getMonth() - 1;
    }

    @Override
    public int getCount() {
        return monthIndex(PersianCalendarView.maximumSelectableDay) - monthIndex(PersianCalendarView.minimumSelectableDay) + 1;
    }

    public int getStartPosition() {
        return monthIndex(PersianCalendarView.maximumSelectableDay) - monthIndex(PersianCalendarView.today);
    }

    @Override
    public Fragment getItem(int position) {
        int index = monthIndex(PersianCalendarView.maximumSelectableDay) - position;
        MonthPage page = new MonthPage();
        Bundle args = new Bundle();
        args.putInt("year", index / 12);
        args.putInt("month", index % 12 + 1);
        page.setArguments(args);
        page.listener = daySelectListener;
        return page;
    }

    public static class MonthPage extends Fragment {
        DaySelectListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int year = getArguments().getInt("year");
            int month = getArguments().getInt("month");
            CalendarDate first = new CalendarDate();
            first.setDate(year, month, 1);
            GridLayout grid = new GridLayout(inflater.getContext());
            grid.setColumnCount(7);
            // Saturday is the first column
            int offset = first.get(Calendar.DAY_OF_WEEK) % 7;
            for (int i = 0; i < offset; i++) {
                grid.addView(dayView(grid, ""));
            }
            for (int day = 1; day <= DateUtils.daysInMonth(first); day++) {
                TextView dayView = dayView(grid, String.valueOf(day));
                final int selectedDay = day;
                dayView.setOnClickListener(v -> {
                    if (listener != null) {
                        CalendarDate date = new CalendarDate();
                        date.setDate(year, month, selectedDay);
                        listener.onDaySelected(date);
                    }
                });
                grid.addView(dayView);
            }
            return grid;
        }

        private static TextView dayView(GridLayout grid, String text) {
            TextView view = new TextView(grid.getContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            view.setLayoutParams(params);
            return view;
        }
    }
}
