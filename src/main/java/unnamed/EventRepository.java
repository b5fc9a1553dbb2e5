package unnamed;

import android.util.Pair;

import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.network.request.CancelAutoTransferRequest;
import com.lannedor.mbank.network.response.CancelAutoAchTransferResponse;
import com.lannedor.mbank.network.response.CancelAutoTransferResponse;

import java.util.ArrayList;

import io.reactivex.Observable;
import retrofit2.Response;

/**
 * The calendar page's events, read from the stored events month by month (Persian year and month,
 * 1-12), and the cancelling of automatic transfers on the bank server. It keeps the span of months
 * the page shows: a month or day load sets it to that one month, loadAllEvents extends it by the
 * next month and loadRegularEvents by the previous one.
 */
public class EventRepository {
    private int startYear;
    private int startMonth;
    private int endYear;
    private int endMonth;

    public EventRepository() {
        CalendarDate today = new CalendarDate();
        today.setTimeInMillis(DateUtils.nowMillis());
        setMonth(today.getYear(), today.getMonth());
    }

    private synchronized void setMonth(int year, int month) {
        startYear = endYear = year;
        startMonth = endMonth = month;
    }

    private static ArrayList<Event> eventsOf(int year, int month) {
        return new ArrayList<>(TransactionRepository.getInstance().getEventsInRange(year, month));
    }

    public Observable<ArrayList<Event>> getEventsOfMonth(int year, int month) {
        return Observable.fromCallable(() -> {
            setMonth(year, month);
            return eventsOf(year, month);
        });
    }

    /** The events of the month of the event's day. */
    public Observable<ArrayList<Event>> getEventsOfDay(Event event) {
        return Observable.fromCallable(() -> {
            CalendarDate day = event.getExecuteDay();
            setMonth(day.getYear(), day.getMonth());
            return eventsOf(day.getYear(), day.getMonth());
        });
    }

    /** As getEventsOfDay, with the event's title. */
    public Observable<Pair<ArrayList<Event>, String>> getEventsWithTitle(Event event) {
        return getEventsOfDay(event).map(events -> Pair.create(events, event.getTitle()));
    }

    /** The month after the shown span, appended to it. */
    public Observable<EventIntent> loadAllEvents() {
        return Observable.fromCallable(() -> {
            int year;
            int month;
            synchronized (this) {
                if (endMonth == 12) {
                    endYear++;
                    endMonth = 1;
                } else {
                    endMonth++;
                }
                year = endYear;
                month = endMonth;
            }
            return new EventIntent.ExtraEventsAdded(eventsOf(year, month), year, month);
        });
    }

    /** The month before the shown span, put in front of it. */
    public Observable<EventIntent> loadRegularEvents() {
        return Observable.fromCallable(() -> {
            int year;
            int month;
            synchronized (this) {
                if (startMonth == 1) {
                    startYear--;
                    startMonth = 12;
                } else {
                    startMonth--;
                }
                year = startYear;
                month = startMonth;
            }
            return new EventIntent.PrependedEvents(eventsOf(year, month), year, month);
        });
    }

    public Observable<Response<CancelAutoTransferResponse>> cancelAutoTransfer(BaseRequest.Builder builder, Event event) {
        return Observable.fromCallable(() -> ApiClient3.getInstance().createService(AutoEventService.class)
                .cancelAutoTransfer(cancelRequest(builder, event)).execute());
    }

    public Observable<Response<CancelAutoAchTransferResponse>> cancelAutoAchTransfer(BaseRequest.Builder builder, Event event) {
        return Observable.fromCallable(() -> ApiClient3.getInstance().createService(AutoEventService.class)
                .cancelAutoAchTransfer(cancelRequest(builder, event)).execute());
    }

    /** The automatic transfer is named by the reference id of the event's regular event. */
    private static CancelAutoTransferRequest cancelRequest(BaseRequest.Builder builder, Event event) {
        RegularEvent regularEvent = TransactionRepository.getInstance().getRegularEvent(event.getRegularEventId());
        return new CancelAutoTransferRequest.Builder(builder)
                .referenceId(regularEvent != null ? regularEvent.getReferenceId() : null)
                .build();
    }
}
