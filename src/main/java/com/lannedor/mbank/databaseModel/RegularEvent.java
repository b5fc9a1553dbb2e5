package com.lannedor.mbank.databaseModel;

import com.lannedor.mbank.enums.EventType;
import com.orm.SugarRecord;
import com.sahandrc.calendar.PersianCalendar;

/**
 * A repeating payment: amount paid executeTime times, every periodCount units of period (a
 * Calendar field) from executeStartDate. Its Event rows point back through REGULAR_EVENT_ID.
 * referenceId is the bank's serial for a transfer that the bank runs itself.
 */
public class RegularEvent extends SugarRecord {

    private String title;
    private EventType eventType;
    private long amount;
    private int executeTime;
    private long executeStartDate;
    private int period;
    private int periodCount;
    private long sourceId;
    private Long peopleId;
    private String target;
    private int targetType;
    private String targetName;
    private String referenceId;
    private boolean autoExecute;
    private boolean notificationEnable;
    /** The transfer reason picked for the event (ReasonSelectFragment): its code and its title. */
    private String reasonCode;
    private String reasonTitle;

    public RegularEvent() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    /**
     * The amount of all executions together.
     */
    public long getEntireAmount() {
        return amount * executeTime;
    }

    public int getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(int executeTime) {
        this.executeTime = executeTime;
    }

    public long getExecuteStartDate() {
        return executeStartDate;
    }

    public void setExecuteStartDate(long executeStartDate) {
        this.executeStartDate = executeStartDate;
    }

    public PersianCalendar getExecuteStartDay() {
        PersianCalendar day = new PersianCalendar();
        day.setTimeInMillis(executeStartDate);
        return day;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getPeriodCount() {
        return periodCount;
    }

    public void setPeriodCount(int periodCount) {
        this.periodCount = periodCount;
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

    public void setPeopleId(Long peopleId) {
        this.peopleId = peopleId;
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

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getReasonTitle() {
        return reasonTitle;
    }

    public void setReasonTitle(String reasonTitle) {
        this.reasonTitle = reasonTitle;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public boolean isAutoExecute() {
        return autoExecute;
    }

    public void setAutoExecute(boolean autoExecute) {
        this.autoExecute = autoExecute;
    }

    public boolean isNotificationEnable() {
        return notificationEnable;
    }

    public void setNotificationEnable(boolean notificationEnable) {
        this.notificationEnable = notificationEnable;
    }

    /**
     * A transfer that the bank executes by itself (an auto transfer or an auto ACH transfer),
     * known by its referenceId.
     */
    public static class ExternalAutoTransferBuilder {
        private final RegularEvent regularEvent = new RegularEvent();

        public ExternalAutoTransferBuilder() {
            regularEvent.eventType = EventType.PAYMENT;
            regularEvent.autoExecute = true;
        }

        public ExternalAutoTransferBuilder referenceId(String referenceId) {
            regularEvent.referenceId = referenceId;
            return this;
        }

        public ExternalAutoTransferBuilder executeStartDate(long executeStartDate) {
            regularEvent.executeStartDate = executeStartDate;
            return this;
        }

        public ExternalAutoTransferBuilder targetType(int targetType) {
            regularEvent.targetType = targetType;
            return this;
        }

        public ExternalAutoTransferBuilder amount(long amount) {
            regularEvent.amount = amount;
            return this;
        }

        public ExternalAutoTransferBuilder executeTime(int executeTime) {
            regularEvent.executeTime = executeTime;
            return this;
        }

        public ExternalAutoTransferBuilder title(String title) {
            regularEvent.title = title;
            return this;
        }

        public RegularEvent build() {
            return regularEvent;
        }
    }
}
