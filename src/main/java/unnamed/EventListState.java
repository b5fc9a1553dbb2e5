package unnamed;

import com.lannedor.mbank.databaseModel.Event;

import java.util.ArrayList;

/**
 * One state of the calendar's event list: the rows (events with month and week separators), the
 * span of loaded months, the selected day, and which rows (startPosition until endPosition) were
 * inserted, removed or changed. A changed date asks the view to scroll to the selected day.
 */
public class EventListState {
    private final ArrayList<Event> events;
    private final int startYear;
    private final int startMonth;
    private final int endYear;
    private final int endMonth;
    private final long selectedDate;
    private final boolean dateChanged;
    private final boolean itemInserted;
    private final boolean itemRemoved;
    private final boolean itemChanged;
    private final int startPosition;
    private final int endPosition;
    private final String message;
    private final boolean error;
    private final boolean reset;

    private EventListState(EventListStateBuilder builder) {
        events = builder.events;
        startYear = builder.startYear;
        startMonth = builder.startMonth;
        endYear = builder.endYear;
        endMonth = builder.endMonth;
        selectedDate = builder.selectedDate;
        dateChanged = builder.dateChanged;
        itemInserted = builder.itemsAdded;
        itemRemoved = builder.itemRemoved;
        itemChanged = builder.itemsChanged;
        startPosition = builder.changeStart;
        endPosition = builder.changeEnd;
        message = builder.message;
        error = builder.error;
        reset = builder.reset;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public int getStartYear() {
        return startYear;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public int getEndYear() {
        return endYear;
    }

    public int getEndMonth() {
        return endMonth;
    }

    public long getSelectedDate() {
        return selectedDate;
    }

    public boolean isDateChanged() {
        return dateChanged;
    }

    public boolean isScrollNeeded() {
        return dateChanged;
    }

    public long getScrollDate() {
        return selectedDate;
    }

    public boolean isItemInserted() {
        return itemInserted;
    }

    public boolean isItemRemoved() {
        return itemRemoved;
    }

    public boolean isItemChanged() {
        return itemChanged;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public String getMessage() {
        return message;
    }

    public boolean isError() {
        return error;
    }

    public boolean isReset() {
        return reset;
    }

    public static class EventListStateBuilder {
        private final ArrayList<Event> events;
        private int startYear;
        private int startMonth;
        private int endYear;
        private int endMonth;
        private long selectedDate;
        private boolean dateChanged;
        private boolean itemsAdded;
        private boolean itemRemoved;
        private boolean itemsChanged;
        private int changeStart;
        private int changeEnd;
        private String message;
        private boolean error;
        private boolean reset;

        public EventListStateBuilder(ArrayList<Event> events) {
            this.events = events;
        }

        public EventListStateBuilder setStartYear(int startYear) {
            this.startYear = startYear;
            return this;
        }

        public EventListStateBuilder setStartMonth(int startMonth) {
            this.startMonth = startMonth;
            return this;
        }

        public EventListStateBuilder setEndYear(int endYear) {
            this.endYear = endYear;
            return this;
        }

        public EventListStateBuilder setEndMonth(int endMonth) {
            this.endMonth = endMonth;
            return this;
        }

        public EventListStateBuilder setSelectedDate(long selectedDate) {
            this.selectedDate = selectedDate;
            return this;
        }

        public EventListStateBuilder setDateChanged(boolean dateChanged) {
            this.dateChanged = dateChanged;
            return this;
        }

        public EventListStateBuilder setItemsAdded(boolean itemsAdded) {
            this.itemsAdded = itemsAdded;
            return this;
        }

        public EventListStateBuilder setItemRemoved(boolean itemRemoved) {
            this.itemRemoved = itemRemoved;
            return this;
        }

        public EventListStateBuilder setItemsChanged(boolean itemsChanged) {
            this.itemsChanged = itemsChanged;
            return this;
        }

        public EventListStateBuilder setChangeStart(int changeStart) {
            this.changeStart = changeStart;
            return this;
        }

        public EventListStateBuilder setChangeEnd(int changeEnd) {
            this.changeEnd = changeEnd;
            return this;
        }

        public EventListStateBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public EventListStateBuilder setError(boolean error) {
            this.error = error;
            return this;
        }

        public EventListStateBuilder setReset(boolean reset) {
            this.reset = reset;
            return this;
        }

        public EventListState build() {
            return new EventListState(this);
        }
    }
}
