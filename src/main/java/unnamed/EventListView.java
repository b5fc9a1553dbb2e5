package unnamed;

import android.util.Pair;

import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import io.reactivex.Observable;

/**
 * The calendar page (CalendarFragment) as EventListPresenter binds it: the page's streams of
 * month, day and event actions, and render for each EventListState.
 */
public interface EventListView extends MviView {

    BasePresenter<?, ?> createPresenter();

    void render(EventListState state);

    Observable<Pair<Integer, Integer>> monthChangedIntent();

    Observable<Boolean> loadNextMonthIntent();

    Observable<Boolean> loadPreviousMonthIntent();

    Observable<CalendarDate> daySelectIntent();

    Observable<Event> eventStateChangeIntent();

    Observable<Event> eventRemoveIntent();

    Observable<Event> absoluteEventRemoveIntent();

    Observable<Event> notExecuteEventRemoveIntent();

    Observable<Pair<BaseRequest.Builder, Event>> autoTransferCancelIntent();

    Observable<Pair<BaseRequest.Builder, Event>> autoAchTransferCancelIntent();

    Observable<Boolean> eventSaveIntent();

    Observable<Boolean> backPressIntent();

    // The presenter's names for the same streams.

    /** (year, month) of the month picked on the calendar. */
    default Observable<Pair<Integer, Integer>> loadRangeIntent() {
        return monthChangedIntent();
    }

    default Observable<CalendarDate> selectDateIntent() {
        return daySelectIntent();
    }

    /** An event whose state was changed, to save. */
    default Observable<Event> selectEventIntent() {
        return eventStateChangeIntent();
    }

    default Observable<Event> removeEventIntent() {
        return eventRemoveIntent();
    }

    default Observable<Pair<BaseRequest.Builder, Event>> cancelAutoTransferIntent() {
        return autoTransferCancelIntent();
    }

    default Observable<Pair<BaseRequest.Builder, Event>> cancelAutoAchTransferIntent() {
        return autoAchTransferCancelIntent();
    }

    Observable<Boolean> loadRegularEventsIntent();

    Observable<Boolean> loadAllEventsIntent();

    Observable<Boolean> resetStateIntent();

    Observable<Boolean> updateViewsIntent();

    Observable<Event> loadEventsForDayIntent();

    Observable<Event> loadEventsWithTitleIntent();
}
