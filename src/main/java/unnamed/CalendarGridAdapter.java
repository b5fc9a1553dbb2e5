/*
 * Backs a month grid with one cell per position: the first getFirstDayOffset() positions are
 * blank, and the next month.i positions show days 1 upward, each mapped to a timestamp by
 * month.h(day). getView formats each cell's text and content description, then applyDayStyle picks
 * one of four shared CalendarDayStyles from the constraints and the selector's current selection.
 * updateGrid restyles only the cells for the previously and currently selected dates, finding each
 * on screen through updateDay, and then records the current selection for the next call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.R;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialCalendarGridView;
import com.google.android.material.datepicker.Month;

import java.util.Calendar;
import java.util.Collection;

public class CalendarGridAdapter extends BaseAdapter {
  /**
   * Maximum WEEK_OF_MONTH value of a UTC calendar, computed once when the class loads.
   */
  public static final int MAX_WEEKS = CalendarUtils.getUtcCalendar().getMaximum(Calendar.WEEK_OF_MONTH);
  /**
   * Created lazily by ensureDayStyles from the first getView context; applyDayStyle reads it
   * without a null check, so a getView call must come before any updateDay or updateGrid.
   */
  public CalendarDayStyles dayStyles;
  public final Month month;
  public final DateSelector<?> dateSelector;
  public final CalendarConstraints calendarConstraints;
  /**
   * Selection snapshot taken at construction and refreshed by updateGrid, so the next update can
   * restyle days that have since left the selection.
   */
  public Collection<Long> previouslySelectedDates;

  public CalendarGridAdapter(Month month,DateSelector<?> dateSelector,CalendarConstraints calendarConstraints){
    this.month = month;
    this.dateSelector = dateSelector;
    this.calendarConstraints = calendarConstraints;
    this.previouslySelectedDates = dateSelector.K();
  }

  public int dayToPosition(int i){
    // Inverse of positionToDay: with an offset of 3, day 1 maps to position 3 and day 10 to
    // position 12.
    return getFirstDayOffset()+(i-1);
  }

  public int getFirstDayOffset(){
    return this.month.g();
  }

  @Override
  @Nullable
  public Long getItem(int i){
    // Blank leading positions and anything past the last day yield null, which getView uses to
    // skip styling.
    if (i<this.month.g() || i>getLastPositionInMonth()){
      return null;
    }
    return this.month.h(positionToDay(i));
  }

  @Override
  public long getItemId(int i){
    // Integer division groups positions into blocks of month.h, the same width isFirstInRow and
    // isLastInRow use; with month.h of 7, positions 7 to 13 all get id 1.
    return ((long) i) / ((long) this.month.h);
  }

  @Override
  @NonNull
  public TextView getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup){
    ensureDayStyles(viewGroup.getContext());
    TextView textView = (TextView) view;
    if (view == null){
      textView = (TextView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mtrl_calendar_day, viewGroup, false);
    }
    int firstDayOffset = i-this.month.g();
    // A position before the offset gives a negative value, and one past the last day gives month.i
    // or more; either cell is hidden and disabled. The 8 and 0 passed to setVisibility are
    // View.GONE and View.VISIBLE.
    if (firstDayOffset<0 || firstDayOffset>=this.month.i){
      textView.setVisibility(8);
      textView.setEnabled(false);
    }else{
      // Converts to a 1-based day number: with an offset of 3, position 5 gives day 3.
      int i2 = firstDayOffset+1;
      textView.setTag(this.month);
      // Formatting with the configuration locale makes the digits follow the device's locale.
      textView.setText(String.format(textView.getResources().getConfiguration().locale, "%d", new Object[]{Integer.valueOf(i2)}));
      long h = this.month.h(i2);
      if (this.month.g == Month.f().g){
        textView.setContentDescription(DayDescriptionFormatter.describeWithoutYear(h));
      }else {
        textView.setContentDescription(DayDescriptionFormatter.describeWithYear(h));
      }
      textView.setVisibility(0);
      textView.setEnabled(true);
    }
    Long item = getItem(i);
    if (item == null){
      return textView;
    }
    applyDayStyle(textView,item);
    return textView;
  }

  public final void ensureDayStyles(Context context){
    if (this.dayStyles==null){
      this.dayStyles = new CalendarDayStyles(context);
    }
  }

  @Override
  public boolean hasStableIds(){
    return true;
  }

  public boolean isFirstInRow(int i){
    return i%this.month.h == 0;
  }

  public boolean isInMonth(int i){
    return i>=getFirstDayOffset() && i<=getLastPositionInMonth();
  }

  public boolean isLastInRow(int i){
    return (i+1)%this.month.h == 0;
  }

  public final boolean isSelectedDay(long j){
    for (Long p : this.dateSelector.K()){
      // Both sides go through canonicalMillis, so two timestamps match whenever canonicalMillis
      // maps them to the same value; the scan is linear in the size of the selection.
      if (CalendarUtils.canonicalMillis(j) == CalendarUtils.canonicalMillis(p)){
        return true;
      }
    }
    return false;
  }

  @Override
  public int getCount(){
    return this.month.i+getFirstDayOffset();
  }

  public int getLastPositionInMonth(){
    return (getFirstDayOffset()+this.month.i)-1;
  }

  public int positionToDay(int i){
    return (i-this.month.g())+1;
  }

  public final void applyDayStyle(@Nullable TextView textView,long j){
    if (textView == null){
      return;
    }
    CalendarDayStyle calendarDayStyle;
    // Dates rejected by calendarConstraints.h().F get the disabled style even if selected;
    // otherwise selected takes precedence over today, and today needs exact millisecond equality
    // with getTodayCalendar().
    if (this.calendarConstraints.h().F(j)){
      textView.setEnabled(true);
      if (isSelectedDay(j)){
        calendarDayStyle = this.dayStyles.selectedStyle;
      }else if (CalendarUtils.getTodayCalendar().getTimeInMillis() == j){
        calendarDayStyle = this.dayStyles.todayStyle;
      }else {
        calendarDayStyle = this.dayStyles.defaultStyle;
      }
    }else{
      textView.setEnabled(false);
      calendarDayStyle = this.dayStyles.disabledStyle;
    }
    calendarDayStyle.apply(textView);
  }

  public final void updateDay(MaterialCalendarGridView materialCalendarGridView,long j){
    // Dates in other months are ignored. getChildAt indexes only on-screen children, so the
    // adapter position is shifted by the first visible position; a cell scrolled out of view
    // yields null, which applyDayStyle ignores.
    if (Month.e(j).equals(this.month)){
      applyDayStyle((TextView) materialCalendarGridView.getChildAt(materialCalendarGridView.getAdapter().dayToPosition(this.month.i(j))-materialCalendarGridView.getFirstVisiblePosition()),j);
    }
  }

  public void updateGrid(MaterialCalendarGridView materialCalendarGridView){
    // Restyling the old selection lets days that were deselected drop the selected style, because
    // applyDayStyle rereads the current selection.
    for (Long longValue : this.previouslySelectedDates){
      updateDay(materialCalendarGridView,longValue.longValue());
    }
    if (this.dateSelector!=null){
      for (Long longValue2 : this.dateSelector.K()){
        updateDay(materialCalendarGridView,longValue2.longValue());
      }
      this.previouslySelectedDates = this.dateSelector.K();
    }
  }
}
