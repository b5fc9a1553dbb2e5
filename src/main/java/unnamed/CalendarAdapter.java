package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.PersianCalendarView;

import java.util.ArrayList;

/**
 * The day cells of one calendar month page. A day whose time is 0 is an empty cell; a day that
 * has an event (PersianCalendarView.eventDays) shows the event marker.
 */
public class CalendarAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private ArrayList<PersianDate> days = new ArrayList<>();

    public CalendarAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    public void setDays(ArrayList<PersianDate> days) {
        this.days = days;
        notifyDataSetChanged();
    }

    public PersianDate getDay(int position) {
        return days.get(position);
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = inflater.inflate(R.layout.calender_day_view_holder, parent, false);
        }
        PersianDate day = days.get(position);
        TextView dayText = cell.findViewById(R.id.day_text_view);
        View marker = cell.findViewById(R.id.event_day_marker);
        boolean empty = day.getTimeInMillis() == 0;
        dayText.setText(empty ? "" : String.valueOf(day.getPersianDay()));
        marker.setVisibility(!empty && hasEvent(day) ? View.VISIBLE : View.INVISIBLE);
        return cell;
    }

    private static boolean hasEvent(PersianDate day) {
        for (CalendarDate eventDay : PersianCalendarView.eventDays) {
            if (eventDay.getShortDateString().equals(day.getShortDateString())) {
                return true;
            }
        }
        return false;
    }
}
