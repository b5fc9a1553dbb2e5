package unnamed;

import com.lannedor.mbank.databaseModel.Event;

import java.util.ArrayList;

import retrofit2.Response;

/**
 * What happened to the calendar's event list, as EventListPresenter.reduceState reads it.
 */
public abstract class EventIntent {

    /** The events of one month (Persian year and month). */
    abstract static class MonthEvents extends EventIntent {
        private final ArrayList<Event> events;
        private final int year;
        private final int month;

        MonthEvents(ArrayList<Event> events, int year, int month) {
            this.events = events;
            this.year = year;
            this.month = month;
        }

        public ArrayList<Event> getEvents() {
            return events;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }
    }

    /** One month's events, replacing the list. */
    public static class RangeLoaded extends MonthEvents {
        public RangeLoaded(ArrayList<Event> events, int year, int month) {
            super(events, year, month);
        }
    }

    /** The events of the month after the list's last one. */
    public static class ExtraEventsAdded extends MonthEvents {
        public ExtraEventsAdded(ArrayList<Event> events, int year, int month) {
            super(events, year, month);
        }
    }

    /** The events of the month before the list's first one. */
    public static class PrependedEvents extends MonthEvents {
        public PrependedEvents(ArrayList<Event> events, int year, int month) {
            super(events, year, month);
        }
    }

    /** The events of the month of date (millis), with an optional title for a message. */
    public static class EventsLoaded extends EventIntent {
        private final ArrayList<Event> events;
        private final long date;
        private final String title;

        public EventsLoaded(ArrayList<Event> events, long date, String title) {
            this.events = events;
            this.date = date;
            this.title = title;
        }

        public ArrayList<Event> getEvents() {
            return events;
        }

        public long getDate() {
            return date;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class EventSelected extends EventIntent {
        private final Event event;

        public EventSelected(Event event) {
            this.event = event;
        }

        public Event getEvent() {
            return event;
        }
    }

    public static class EventRemoved extends EventIntent {
        private final Event event;

        public EventRemoved(Event event) {
            this.event = event;
        }

        public Event getEvent() {
            return event;
        }
    }

    /** The server's answer to cancelling the auto transfer of an event. */
    public static class CancelIntent extends EventIntent {
        private final Event event;
        private final Response<?> response;

        public CancelIntent(Event event, Response<?> response) {
            this.event = event;
            this.response = response;
        }

        public Event getEvent() {
            return event;
        }

        public Response<?> getResponse() {
            return response;
        }
    }

    public static class AutoTransferCancelled extends CancelIntent {
        public AutoTransferCancelled(Event event, Response<?> response) {
            super(event, response);
        }
    }

    public static class AutoAchCancelled extends CancelIntent {
        public AutoAchCancelled(Event event, Response<?> response) {
            super(event, response);
        }
    }

    public static class DateSelected extends EventIntent {
        private final CalendarDate date;

        public DateSelected(CalendarDate date) {
            this.date = date;
        }

        public CalendarDate getDate() {
            return date;
        }
    }

    public static class StateReset extends EventIntent {
    }

    public static class NoOp extends EventIntent {
    }

    public static class EmptyResult extends EventIntent {
    }
}
