package com.lannedor.mbank.databaseModel;

import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.ChequeStatus;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.LoanType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.orm.SugarRecord;
import com.sahandrc.calendar.PersianCalendar;
import unnamed.CalendarDate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A calendar event: a payment (one-off, regular or auto-executed by the bank), a cheque or a loan
 * instalment. The cheque fields live in the DATA json (the cheque queries search DATA for
 * "cheque_number":"..."). notificationDate is the time to remind: executeDate minus the days
 * given to the builder.
 */
public class Event extends SugarRecord {

    public static final String CHEQUE_NUMBER_JSON_KEY = "cheque_number";
    public static final String CHEQUE_STATUS_JSON_KEY = "cheque_status";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private String title;
    private EventType eventType;
    private Long amount;
    private long executeDate;
    private long notificationDate;
    private TransactionStatus transactionStatus;
    private long regularEventId;
    private boolean regularEvent;
    private boolean autoExecute;
    private long sourceId;
    private Long peopleId;
    private String target;
    private int targetType;
    private String targetName;
    private String trackId;
    private Long transactionId;
    private long loanPenalty;
    private LoanType loanType;
    private int loanOrder;
    private String data;

    public Event() {
    }

    /**
     * A list separator row (month or week) at the given time.
     */
    public Event(long executeDate, EventType eventType) {
        this.executeDate = executeDate;
        this.eventType = eventType;
    }

    public String getTitle() {
        return title;
    }

    public EventType getEventType() {
        return eventType;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public long getExecuteDate() {
        return executeDate;
    }

    public void setExecuteDate(long executeDate) {
        this.executeDate = executeDate;
    }

    public CalendarDate getExecuteDay() {
        CalendarDate day = new CalendarDate();
        day.setTimeInMillis(executeDate);
        return day;
    }

    public long getNotificationDate() {
        return notificationDate;
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(TransactionStatus transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public long getRegularEventId() {
        return regularEventId;
    }

    public boolean isAutoExecute() {
        return autoExecute;
    }

    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public Long getPeopleId() {
        return peopleId;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getTargetType() {
        return targetType;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTrackId() {
        return trackId;
    }

    public Long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(Long transactionId) {
        this.transactionId = transactionId;
    }

    public long getLoanPenalty() {
        return loanPenalty;
    }

    public LoanType getLoanType() {
        return loanType;
    }

    public int getLoanOrder() {
        return loanOrder;
    }

    /**
     * The people id stored with the event, else the id of the contact that owns the target number,
     * else 0.
     */
    public long getPeopleIdWithSearchInPeople() {
        if (peopleId != null && peopleId > 0) {
            return peopleId;
        }
        PeopleEntities entity = findTargetEntity();
        return entity != null ? entity.getPeopleId() : 0;
    }

    /**
     * True when neither the event nor a contact's number gives a person for the target.
     */
    public boolean isNewPeople() {
        return getPeopleIdWithSearchInPeople() <= 0;
    }

    private PeopleEntities findTargetEntity() {
        if (target == null || target.isEmpty()) {
            return null;
        }
        List<PeopleEntities> entities = SugarRecord.find(PeopleEntities.class, "NUMBER = ?", target);
        return entities.isEmpty() ? null : entities.get(0);
    }

    public String getChequeNumber() {
        return readData(CHEQUE_NUMBER_JSON_KEY);
    }

    public ChequeStatus getChequeStatus() {
        String status = readData(CHEQUE_STATUS_JSON_KEY);
        return status == null ? null : ChequeStatus.valueOf(status);
    }

    public void setChequeStatus(ChequeStatus chequeStatus) {
        writeData(CHEQUE_STATUS_JSON_KEY, chequeStatus == null ? null : chequeStatus.name());
    }

    private String readData(String key) {
        if (data == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(data);
            return json.has(key) ? json.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private void writeData(String key, String value) {
        try {
            JSONObject json = data == null ? new JSONObject() : new JSONObject(data);
            if (value == null) {
                json.remove(key);
            } else {
                json.put(key, value);
            }
            data = json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        final Event event = new Event();
        private int notificationDays;

        public Builder title(String title) {
            event.title = title;
            return this;
        }

        public Builder eventType(EventType eventType) {
            event.eventType = eventType;
            return this;
        }

        public Builder amount(long amount) {
            event.amount = amount;
            return this;
        }

        public Builder executeDate(long executeDate) {
            event.executeDate = executeDate;
            return this;
        }

        /**
         * Days before the execute date to remind.
         */
        public Builder notificationDate(int days) {
            notificationDays = days;
            return this;
        }

        public Builder notificationDate(short days) {
            notificationDays = days;
            return this;
        }

        public Builder transactionStatus(TransactionStatus transactionStatus) {
            event.transactionStatus = transactionStatus;
            return this;
        }

        public Builder regularEventId(long regularEventId) {
            event.regularEventId = regularEventId;
            return this;
        }

        public Builder regularEvent(boolean regularEvent) {
            event.regularEvent = regularEvent;
            return this;
        }

        public Builder autoExecute(boolean autoExecute) {
            event.autoExecute = autoExecute;
            return this;
        }

        public Builder sourceId(long sourceId) {
            event.sourceId = sourceId;
            return this;
        }

        public Builder peopleId(Long peopleId) {
            event.peopleId = peopleId;
            return this;
        }

        public Builder target(String target) {
            event.target = target;
            return this;
        }

        public Builder targetType(int targetType) {
            event.targetType = targetType;
            return this;
        }

        public Builder targetName(String targetName) {
            event.targetName = targetName;
            return this;
        }

        public Builder trackId(String trackId) {
            event.trackId = trackId;
            return this;
        }

        public Builder chequeNumber(String chequeNumber) {
            event.writeData(CHEQUE_NUMBER_JSON_KEY, chequeNumber);
            return this;
        }

        public Builder chequeStatus(ChequeStatus chequeStatus) {
            event.setChequeStatus(chequeStatus);
            return this;
        }

        public Builder loanPenalty(long loanPenalty) {
            event.loanPenalty = loanPenalty;
            return this;
        }

        public Builder loanType(LoanType loanType) {
            event.loanType = loanType;
            return this;
        }

        public Builder loanOrder(int loanOrder) {
            event.loanOrder = loanOrder;
            return this;
        }

        public Event build() {
            event.notificationDate = event.executeDate - notificationDays * DAY_MILLIS;
            return event;
        }
    }

    /**
     * A loan instalment.
     */
    public static class LoanEventBuilder extends Builder {
        public LoanEventBuilder() {
            eventType(EventType.INSTALLMENT);
            regularEvent(true);
        }
    }

    /**
     * A payment to a deposit that the bank executes by itself.
     */
    public static class AutoTransferEventBuilder extends Builder {
        public AutoTransferEventBuilder() {
            eventType(EventType.PAYMENT);
            targetType(AccountType.DEPOSIT.getCode());
            regularEvent(true);
            autoExecute(true);
        }
    }

    /**
     * A payment to an IBAN (ACH) that the bank executes by itself.
     */
    public static class AutoAchTransferEventBuilder extends Builder {
        public AutoAchTransferEventBuilder() {
            eventType(EventType.PAYMENT);
            targetType(AccountType.IBAN.getCode());
            regularEvent(true);
            autoExecute(true);
        }
    }
}
