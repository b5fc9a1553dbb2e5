/*
 * Drives an event list screen in a model-view-intent style. bindIntents turns each view intent
 * stream into an EventIntent, running loads and cancel requests on background schedulers, then
 * merges them onto the main thread and folds them with reduceState into an EventListState that is
 * rendered after each distinct change. Load results replace the list, and the other branches copy
 * the previous list, month range, selected date and reset flag and set change flags with
 * changeStart and changeEnd, so the view can update only the affected rows. buildEventListInRange
 * interleaves month and week separators with a month's events.
 */
package unnamed;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.util.Pair;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.response.CancelAutoAchTransferResponse;
import com.lannedor.mbank.network.response.CancelAutoTransferResponse;
import com.lannedor.mbank.sina.R;

import java.util.ArrayList;
import java.util.Calendar;

public class EventListPresenter extends BasePresenter<EventListView, EventListState> {
    /**
     * Supplies every load and cancel observable used by bindIntents.
     */
    public EventRepository repository;

    public EventListPresenter(EventRepository repository) {
        this.repository = repository;
    }

    /**
     * The boolean from the view only triggers the load; the repository stream already emits
     * EventIntents and runs on the computation scheduler.
     */
    private ObservableSource<? extends EventIntent> loadAllEvents(Boolean ignored) throws Exception {
        return repository.loadAllEvents().subscribeOn(Schedulers.computation());
    }

    /**
     * Wraps the day's events with the execute date and no title, so reduceState rebuilds the list
     * for the month containing that date.
     */
    private ObservableSource<? extends EventIntent> loadEventsForDay(Event firstExecution) throws Exception {
        return repository.getEventsOfDay(firstExecution)
                .map(values -> new EventIntent.EventsLoaded(values, firstExecution.getExecuteDate(), null))
                .subscribeOn(Schedulers.computation());
    }

    /**
     * The pair's two values are passed to getEventsOfMonth and kept in RangeLoaded, from which the
     * reducer sets both ends of the range.
     */
    private ObservableSource<? extends EventIntent.RangeLoaded> loadEventsInRange(Pair<Integer, Integer> range) throws Exception {
        return repository.getEventsOfMonth(range.first, range.second)
                .map(values -> new EventIntent.RangeLoaded(values, range.first, range.second))
                .subscribeOn(Schedulers.computation());
    }

    /**
     * getEventsWithTitle emits an events and title pair; reduceState puts the title into the state
     * message.
     */
    private ObservableSource<EventIntent.EventsLoaded> loadEventsAndTitle(Event firstExecution) throws Exception {
        return repository.getEventsWithTitle(firstExecution)
                .map(values -> new EventIntent.EventsLoaded(values.first, firstExecution.getExecuteDate(), values.second))
                .subscribeOn(Schedulers.computation());
    }

    /**
     * Runs the network cancel on the io scheduler. A response with a body becomes
     * AutoTransferCancelled carrying the event, while a null body or any error becomes
     * EmptyResult, which reduceState ignores. Because errors become an item, a failed call leaves
     * the state unchanged and does not end the merged stream.
     */
    private ObservableSource<? extends EventIntent> cancelAutoTransfer(Pair<BaseRequest.Builder, Event> requestEventPair) throws Exception {
        return repository.cancelAutoTransfer(requestEventPair.first, requestEventPair.second)
                .<EventIntent>map(response -> (response.body() != null) ? new EventIntent.AutoTransferCancelled(requestEventPair.second, response)
                        : new EventIntent.EmptyResult())
                .onErrorReturnItem(new EventIntent.EmptyResult())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same handling as cancelAutoTransfer, applied to the repository's cancelAutoAchTransfer and
     * producing AutoAchCancelled.
     */
    private ObservableSource<? extends EventIntent> cancelAutoAchTransfer(Pair<BaseRequest.Builder, Event> requestEventPair) throws Exception {
        return repository.cancelAutoAchTransfer(requestEventPair.first, requestEventPair.second)
                .<EventIntent>map(response -> (response.body() != null) ? new EventIntent.AutoAchCancelled(requestEventPair.second, response)
                        : new EventIntent.EmptyResult())
                .onErrorReturnItem(new EventIntent.EmptyResult())
                .subscribeOn(Schedulers.io());
    }

    private ObservableSource<? extends EventIntent> loadRegularEvents(Boolean ignored) throws Exception {
        return repository.loadRegularEvents().subscribeOn(Schedulers.computation());
    }

    /**
     * Builds the list for a whole month, starting at the date from
     * DateUtils.createMonthStart(year, month).
     */
    public final ArrayList<Event> buildEventList(ArrayList<Event> prev, ArrayList<Event> newEvents, int year, int month, boolean putDividers) {
        return buildEventListInRange(prev, newEvents, DateUtils.createMonthStart(year, month), putDividers);
    }

    /**
     * Walks each day of date's month once, advancing date in place so that it ends on the next
     * month's first day. For each day it emits a WEEK_SEPARATOR when needed, then that day's
     * events. On the first day it also emits a MONTH_SEPARATOR when prev is empty, or when prev's
     * reference item (the last one if includedWeek is true, otherwise the first) is on a different
     * day. eventsOfMonth must be sorted by execute day, because only the run of events at the
     * current index matching the walked day is consumed. For example, with prev empty and events
     * on days 3, 3 and 10, the list is: month separator, the two day-3 events, then the day-10
     * event, with week separators in between.
     */
    public final ArrayList<Event> buildEventListInRange(ArrayList<Event> prev, ArrayList<Event> eventsOfMonth,
                                                        CalendarDate date, boolean includedWeek) {
        ArrayList<Event> events = new ArrayList<>();
        int index = 0;
        int daysOfMonth = DateUtils.daysInMonth(date);
        for (int i = 0; i < daysOfMonth; i++) {
            if (i == 0) {
                if (prev.isEmpty()) {
                    events.add(new Event(date.getTimeInMillis(), EventType.MONTH_SEPARATOR));
                } else if (!DateUtils.isSameDay(prev.get(includedWeek ? prev.size() - 1 : 0).getExecuteDay(), date)) {
                    Logger.debug("add month at top for", date.toDateString());
                    events.add(new Event(date.getTimeInMillis(), EventType.MONTH_SEPARATOR));
                }
            }
            // DAY_OF_WEEK 7 is Calendar.SATURDAY, so a week separator comes before each Saturday's
            // events.
            if (date.get(Calendar.DAY_OF_WEEK) == 7) {
                events.add(new Event(date.getTimeInMillis(), EventType.WEEK_SEPARATOR));
            }
            if (index < eventsOfMonth.size() && DateUtils.isSameDay(eventsOfMonth.get(index).getExecuteDay(), date)) {
                do {
                    events.add(eventsOfMonth.get(index));
                    index++;
                } while (index < eventsOfMonth.size() && DateUtils.isSameDay(eventsOfMonth.get(index).getExecuteDay(), date));
            }
            if (i == daysOfMonth - 1) {
                if (!prev.isEmpty()) {
                    prev.get(0).getExecuteDate();
                    date.getTimeInMillis();
                }
            }
            DateUtils.addDays(date, 1);
        }
        return new ArrayList<>(events);
    }

    /**
     * Returns a new EventListState for each known intent. EventSelected and EventRemoved also
     * write through TransactionRepository. NoOp, EmptyResult and unknown intents return prevState
     * itself.
     */
    public final EventListState reduceState(EventListState prevState, EventIntent intent) {
        if (intent instanceof EventIntent.RangeLoaded) {
            EventIntent.RangeLoaded loaded = (EventIntent.RangeLoaded) intent;
            CalendarDate firstDate = new CalendarDate();
            firstDate.set(loaded.getYear(), loaded.getMonth(), 0);
            ArrayList<Event> initial = new ArrayList<>();
            // initial is still empty when passed as prev, so the built list always begins with a
            // month separator; addAll then copies the result into it.
            initial.addAll(buildEventList(initial, loaded.getEvents(), loaded.getYear(), loaded.getMonth(), true));
            EventListState.EventListStateBuilder builder = new EventListState.EventListStateBuilder(initial);
            builder.setStartYear(loaded.getYear());
            builder.setStartMonth(loaded.getMonth());
            builder.setEndYear(loaded.getYear());
            builder.setEndMonth(loaded.getMonth());
            builder.setSelectedDate(firstDate.getTimeInMillis());
            // The reset flag is carried over like this in every branch, and only StateReset sets
            // it to true.
            builder.setReset(prevState.isReset());
            return builder.build();
        } else if (intent instanceof EventIntent.EventsLoaded) {
            EventIntent.EventsLoaded loaded = (EventIntent.EventsLoaded) intent;
            CalendarDate loadedDate = new CalendarDate();
            loadedDate.setTimeInMillis(loaded.getDate());
            ArrayList<Event> initial = new ArrayList<>();
            initial.addAll(buildEventList(initial, loaded.getEvents(), loadedDate.getYear(), loadedDate.getMonth(), true));
            EventListState.EventListStateBuilder builder = new EventListState.EventListStateBuilder(initial);
            builder.setStartYear(loadedDate.getYear());
            builder.setStartMonth(loadedDate.getMonth());
            builder.setEndYear(loadedDate.getYear());
            builder.setEndMonth(loadedDate.getMonth());
            builder.setSelectedDate(loaded.getDate());
            // The title comes from loadEventsAndTitle; loadEventsForDay passes null.
            builder.setMessage(loaded.getTitle());
            builder.setReset(prevState.isReset());
            return builder.build();
        } else if (intent instanceof EventIntent.ExtraEventsAdded) {
            EventIntent.ExtraEventsAdded added = (EventIntent.ExtraEventsAdded) intent;
            ArrayList<Event> result = new ArrayList<>(prevState.getEvents());
            // Appends a later month. With the existing list as prev and includedWeek true, the
            // month separator is skipped when the last existing item falls on the new month's
            // first day.
            ArrayList<Event> withHeaders = buildEventList(prevState.getEvents(), added.getEvents(), added.getYear(), added.getMonth(), true);
            result.addAll(withHeaders);

            EventListState.EventListStateBuilder builder = new EventListState.EventListStateBuilder(result);
            builder.setStartYear(prevState.getStartYear());
            builder.setStartMonth(prevState.getStartMonth());
            builder.setEndYear(added.getYear());
            builder.setEndMonth(added.getMonth());
            builder.setSelectedDate(prevState.getSelectedDate());
            builder.setItemsAdded(true);
            builder.setChangeStart(result.size() - withHeaders.size()); // first newly added item
            // With 40 existing items and 35 built ones, changeStart is 40 and changeEnd is 75, the
            // new size.
            builder.setChangeEnd(result.size());
            builder.setReset(prevState.isReset());
            return builder.build();
        } else if (intent instanceof EventIntent.PrependedEvents) {
            EventIntent.PrependedEvents prepended = (EventIntent.PrependedEvents) intent;
            // Prepends an earlier month. includedWeek false makes the separator check compare
            // against the first existing item, and the new items are placed before the old ones.
            ArrayList<Event> added = new ArrayList<>(buildEventList(prevState.getEvents(), prepended.getEvents(), prepended.getYear(), prepended.getMonth(), false));
            added.addAll(prevState.getEvents());

            EventListState.EventListStateBuilder builder = new EventListState.EventListStateBuilder(added);
            builder.setStartYear(prepended.getYear());
            builder.setStartMonth(prepended.getMonth());
            builder.setEndYear(prevState.getEndYear());
            builder.setEndMonth(prevState.getEndMonth());
            builder.setSelectedDate(prevState.getSelectedDate());
            builder.setItemsAdded(true);
            // The new items occupy the front: 30 built items placed before 50 old ones give a
            // change range of 0 to 30.
            builder.setChangeStart(0);
            builder.setChangeEnd(added.size() - prevState.getEvents().size()); // number of newly added items
            builder.setReset(prevState.isReset());
            return builder.build();
        } else if (intent instanceof EventIntent.EventSelected) {
            EventIntent.EventSelected selected = (EventIntent.EventSelected) intent;
            Event event = selected.getEvent();
            // Saves the selected event before copying the list; the list itself is unchanged, and
            // only the row at the event's index is flagged.
            TransactionRepository.getInstance().saveEvent(event);
            ArrayList<Event> newEvents = new ArrayList<>(prevState.getEvents());
            // indexOf relies on Event.equals. When the event is not in the list, position is -1,
            // itemsChanged stays false and the range is -1 to 0.
            int position = newEvents.indexOf(event);
            EventListState.EventListStateBuilder builder = new EventListState.EventListStateBuilder(newEvents);
            builder.setStartYear(prevState.getStartYear());
            builder.setStartMonth(prevState.getStartMonth());
            builder.setEndYear(prevState.getEndYear());
            builder.setEndMonth(prevState.getEndMonth());
            builder.setSelectedDate(prevState.getSelectedDate());
            builder.setItemsChanged(position >= 0);
            builder.setChangeStart(position);
            builder.setChangeEnd(position + 1);
            builder.setReset(prevState.isReset());
            return builder.build();
        } else if (intent instanceof EventIntent.EventRemoved) {
            EventIntent.EventRemoved removed = (EventIntent.EventRemoved) intent;
            Event event = removed.getEvent();
            // Deletes the event from storage, then removes it from the copy only if indexOf finds
            // it; itemRemoved is set either way, and changeStart is then -1.
            TransactionRepository.getInstance().deleteEvent(event);
            ArrayList<Event> newEvents = new ArrayList<>(prevState.getEvents());
            int position = newEvents.indexOf(event);
            if (position >= 0) {
                newEvents.remove(position);
            }
            EventListState.EventListStateBuilder builder = new EventListState.EventListStateBuilder(newEvents);
            builder.setStartYear(prevState.getStartYear());
            builder.setStartMonth(prevState.getStartMonth());
            builder.setEndYear(prevState.getEndYear());
            builder.setEndMonth(prevState.getEndMonth());
            builder.setSelectedDate(prevState.getSelectedDate());
            builder.setItemRemoved(true);
            builder.setChangeStart(position);
            builder.setChangeEnd(position + 1);
            builder.setReset(prevState.isReset());
            return builder.build();
        } else if (intent instanceof EventIntent.AutoTransferCancelled) {
            // The copy is shallow: cancelTransferEvents mutates and saves the matching Event
            // objects, which prevState's list also holds.
            ArrayList<Event> newEvents = new ArrayList<>(prevState.getEvents());
            EventIntent.CancelIntent cancelIntent = (EventIntent.CancelIntent) intent;
            // An intent without a response gives a CancelResult with a null message, success false
            // and indexes 0 and 0.
            CancelResult result = (cancelIntent.getResponse() != null) ? cancelTransferEvents(newEvents, cancelIntent.getEvent(), (CancelAutoTransferResponse) cancelIntent.getResponse().body())
                    : new CancelResult(null, false, 0, 0);
            EventListState.EventListStateBuilder builder = new EventListState.EventListStateBuilder(newEvents);
            builder.setStartYear(prevState.getStartYear());
            builder.setStartMonth(prevState.getStartMonth());
            builder.setEndYear(prevState.getEndYear());
            builder.setEndMonth(prevState.getEndMonth());
            builder.setSelectedDate(prevState.getSelectedDate());
            builder.setMessage(CancelResult.messageOf(result));
            // Receives the helper's success flag, which is false when events were cancelled and
            // true when the count is zero.
            builder.setError(CancelResult.isSuccessOf(result));
            builder.setItemsChanged(true);
            // The changed rows span the first to the last matching index; both fall back to 0 when
            // nothing matched.
            builder.setChangeStart(CancelResult.firstIndexOf(result));
            builder.setChangeEnd(CancelResult.lastIndexOf(result));
            builder.setReset(prevState.isReset());
            return builder.build();
        } else if (intent instanceof EventIntent.AutoAchCancelled) {
            ArrayList<Event> newEvents = new ArrayList<>(prevState.getEvents());
            EventIntent.CancelIntent cancelIntent = (EventIntent.CancelIntent) intent;
            // Same steps as the auto-transfer branch, using cancelAchEvents and
            // CancelAutoAchTransferResponse.
            CancelResult result = (cancelIntent.getResponse() != null) ? cancelAchEvents(newEvents, cancelIntent.getEvent(), (CancelAutoAchTransferResponse) cancelIntent.getResponse().body())
                    : new CancelResult(null, false, 0, 0);
            EventListState.EventListStateBuilder builder = new EventListState.EventListStateBuilder(newEvents);
            builder.setStartYear(prevState.getStartYear());
            builder.setStartMonth(prevState.getStartMonth());
            builder.setEndYear(prevState.getEndYear());
            builder.setEndMonth(prevState.getEndMonth());
            builder.setSelectedDate(prevState.getSelectedDate());
            builder.setMessage(CancelResult.messageOf(result));
            builder.setError(CancelResult.isSuccessOf(result));
            builder.setItemsChanged(true);
            builder.setChangeStart(CancelResult.firstIndexOf(result));
            builder.setChangeEnd(CancelResult.lastIndexOf(result));
            builder.setReset(prevState.isReset());
            return builder.build();
        } else if (intent instanceof EventIntent.DateSelected) {
            EventIntent.DateSelected selected = (EventIntent.DateSelected) intent;
            // Only the selected date changes; the events and month range are kept, and dateChanged
            // is raised.
            long selectedDate = selected.getDate().getTimeInMillis();

            EventListState.EventListStateBuilder builder = new EventListState.EventListStateBuilder(prevState.getEvents());
            builder.setStartYear(prevState.getStartYear());
            builder.setStartMonth(prevState.getStartMonth());
            builder.setEndYear(prevState.getEndYear());
            builder.setEndMonth(prevState.getEndMonth());
            builder.setSelectedDate(selectedDate);
            builder.setDateChanged(true);
            builder.setReset(prevState.isReset());
            return builder.build();
        } else if (intent instanceof EventIntent.StateReset) {
            // Keeps every field, including dateChanged, and sets reset to true; later intents then
            // carry it forward.
            EventListState.EventListStateBuilder builder = new EventListState.EventListStateBuilder(prevState.getEvents());
            builder.setStartYear(prevState.getStartYear());
            builder.setStartMonth(prevState.getStartMonth());
            builder.setEndYear(prevState.getEndYear());
            builder.setEndMonth(prevState.getEndMonth());
            builder.setSelectedDate(prevState.getSelectedDate());
            builder.setDateChanged(prevState.isDateChanged());
            builder.setReset(true);
            return builder.build();
        } else if ((intent instanceof EventIntent.NoOp) || intent instanceof EventIntent.EmptyResult) {
            return prevState;
        }
        return prevState;
    }

    @Override
    public void bindIntents() {
        // switchMap drops a pending range load when a newer one is requested, so only the latest
        // requested month is reduced.
        Observable<EventIntent> loadPartially = intent(EventListView::loadRangeIntent)
                .switchMap(this::loadEventsInRange);

        // The other loads use flatMap, so overlapping requests all complete and each result is
        // reduced in arrival order.
        Observable<EventIntent> loadInitially = intent(EventListView::loadRegularEventsIntent)
                .flatMap(this::loadRegularEvents);

        Observable<EventIntent> loadAllEvents = intent(EventListView::loadAllEventsIntent)
                .flatMap(this::loadAllEvents);

        Observable<EventIntent> reset = intent(EventListView::resetStateIntent)
                .map(value -> new EventIntent.StateReset());

        Observable<EventIntent> shouldUpdateViews = intent(EventListView::updateViewsIntent)
                .map(ignored -> new EventIntent.NoOp());

        // Select and remove intents carry the Event straight into the reducer, which does their
        // repository writes after observeOn, on the main thread.
        Observable<EventIntent> selectEvents = intent(EventListView::selectEventIntent)
                .map(EventIntent.EventSelected::new);

        Observable<EventIntent> removeEvents = intent(EventListView::removeEventIntent)
                .map(EventIntent.EventRemoved::new);

        Observable<EventIntent> dateSelected = intent(EventListView::loadEventsForDayIntent)
                .flatMap(this::loadEventsForDay);

        Observable<EventIntent> firstOfAutoEventSelected = intent(EventListView::selectDateIntent)
                .map(EventIntent.DateSelected::new);

        Observable<EventIntent> firstOfAutoEventSelectedWithTitle = intent(EventListView::loadEventsWithTitleIntent)
                .flatMap(this::loadEventsAndTitle);

        Observable<EventIntent> cancelAutoTransfer = intent(EventListView::cancelAutoTransferIntent)
                .flatMap(this::cancelAutoTransfer);

        Observable<EventIntent> cancelAutoAch = intent(EventListView::cancelAutoAchTransferIntent)
                .flatMap(this::cancelAutoAchTransfer);

        // Twelve streams in three groups of four. observeOn puts the scan, and so every
        // reduceState call, on the main thread, one intent at a time.
        Observable<EventIntent> merged = Observable.merge(
                Observable.merge(loadPartially, loadInitially, loadAllEvents, firstOfAutoEventSelectedWithTitle),
                Observable.merge(selectEvents, removeEvents, dateSelected, firstOfAutoEventSelected),
                Observable.merge(reset, shouldUpdateViews, cancelAutoTransfer, cancelAutoAch)
        ).observeOn(AndroidSchedulers.mainThread());

        // The initial state has an empty list, with start and end set to the current year and
        // month from DateUtils.nowMillis; other builder fields keep the builder's defaults.
        CalendarDate startDate = new CalendarDate();
        startDate.setTimeInMillis(DateUtils.nowMillis());
        final int initialYear = startDate.getYear();
        final int initialMonth = startDate.getMonth();
        EventListState.EventListStateBuilder initialBuilder = new EventListState.EventListStateBuilder(new ArrayList<>());
        initialBuilder.setEndYear(initialYear);
        initialBuilder.setStartYear(initialYear);
        initialBuilder.setEndMonth(initialMonth);
        initialBuilder.setStartMonth(initialMonth);
        EventListState initialState = initialBuilder.build();
        // scan emits initialState first and then each reduced state, and distinctUntilChanged
        // skips any state equal to the one before it ahead of render.
        subscribeViewState(merged
                .scan(initialState, this::reduceState)
                .distinctUntilChanged(), EventListView::render);
    }

    /**
     * Parses response.getCount() as an int, which throws NumberFormatException for a non-number. A
     * positive count marks every event sharing event's regular event id as CANCELED, saves it, and
     * records the first and last matching index; the message says the event was disabled. A count
     * of zero or less leaves the list untouched and gives the not-disabled message. For example,
     * matches at indexes 3, 7 and 12 give firstIndex 3 and lastIndex 12.
     */
    public final CancelResult cancelAchEvents(ArrayList<Event> events,
                                              Event event, CancelAutoAchTransferResponse response) {
        CancelResult result = new CancelResult();
        // -1 marks that no match has been found yet, so the first match can be recorded; it
        // becomes 0 at the end if nothing matched.
        result.setFirstIndex(-1);
        result.setLastIndex(-1);

        if (Integer.parseInt(response.getCount()) > 0) {
            final int eventCount = events.size();
            for (int i = 0; i < eventCount; i++) {
                Event oldEvent = events.get(i);
                if (oldEvent.getRegularEventId() == event.getRegularEventId()) {
                    oldEvent.setTransactionStatus(TransactionStatus.CANCELED);
                    oldEvent.save();
                    if (result.getFirstIndex() == -1) {
                        result.setFirstIndex(i);
                    }
                    result.setLastIndex(i);
                }
            }
            // success is false on this branch and true on the other; reduceState passes it to
            // setError.
            result.setSuccess(false);
            result.setMessage(MBankApplication.appContext.getString(R.string.event_disabled, event.getTitle()));
        } else {
            result.setSuccess(true);
            result.setMessage(MBankApplication.appContext.getString(R.string.event_not_disabled, event.getTitle()));
        }
        if (result.getFirstIndex() == -1) {
            result.setFirstIndex(0);
        }
        if (result.getLastIndex() == -1) {
            result.setLastIndex(0);
        }
        return result;
    }

    /**
     * Same steps as cancelAchEvents, reading the count from a CancelAutoTransferResponse.
     */
    public final CancelResult cancelTransferEvents(ArrayList<Event> events,
                                                   Event event, CancelAutoTransferResponse response) {
        CancelResult result = new CancelResult();
        result.setFirstIndex(-1);
        result.setLastIndex(-1);
        if (Integer.parseInt(response.getCount()) > 0) {
            final int eventCount = events.size();
            for (int i = 0; i < eventCount; i++) {
                Event oldEvent = events.get(i);
                if (oldEvent.getRegularEventId() == event.getRegularEventId()) {
                    oldEvent.setTransactionStatus(TransactionStatus.CANCELED);
                    oldEvent.save();
                    if (result.getFirstIndex() == -1) {
                        result.setFirstIndex(i);
                    }
                    result.setLastIndex(i);
                }
            }
            result.setSuccess(false);
            result.setMessage(MBankApplication.appContext.getString(R.string.event_disabled, event.getTitle()));
        } else {
            result.setSuccess(true);
            result.setMessage(MBankApplication.appContext.getString(R.string.event_not_disabled, event.getTitle()));
        }
        if (result.getFirstIndex() == -1) {
            result.setFirstIndex(0);
        }
        if (result.getLastIndex() == -1) {
            result.setLastIndex(0);
        }
        return result;
    }

    /**
     * Mutable result of a cancel: a message and success flag for the state, plus the first and
     * last changed indexes. The static accessors read the fields directly inside reduceState.
     */
    public static class CancelResult {
        public String message;
        public boolean success;
        public int firstIndex;
        public int lastIndex;

        public CancelResult() {
        }

        public int getLastIndex() {
            return lastIndex;
        }

        public static int lastIndexOf(CancelResult result) {
            return result.lastIndex;
        }

        public int getFirstIndex() {
            return firstIndex;
        }

        public static int firstIndexOf(CancelResult result) {
            return result.firstIndex;
        }

        public static boolean isSuccessOf(CancelResult result) {
            return result.success;
        }

        public static String messageOf(CancelResult result) {
            return result.message;
        }

        public void setLastIndex(int lastIndex) {
            this.lastIndex = lastIndex;
        }

        public void setFirstIndex(int firstIndex) {
            this.firstIndex = firstIndex;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public CancelResult(String message, boolean success, int firstIndex, int lastIndex) {
            this.message = message;
            this.success = success;
            this.firstIndex = firstIndex;
            this.lastIndex = lastIndex;
        }
    }
}
