package com.lannedor.mbank.databaseModel;

import com.lannedor.mbank.enums.SmsOperation;
import com.orm.SugarRecord;

/**
 * An SMS banking message: the request that was sent (body, sendTime) and the answer that came back
 * (responseBody, receiveTime, success), or a pushed message (title). actionCode is the
 * SmsOperation ordinal; sequenceNumber pairs a reply with its request. status true means unread.
 */
public class Notification extends SugarRecord {

    private String title;
    private String body;
    private String responseBody;
    private int actionCode;
    private int sequenceNumber;
    private long sendTime;
    private long receiveTime;
    private boolean success;
    private boolean status;

    public Notification() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public int getActionCode() {
        return actionCode;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public SmsOperation getSmsOperation() {
        return SmsOperation.getValue(actionCode);
    }

    public int getSequenceCode() {
        return sequenceNumber;
    }

    public void setSequenceCode(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public static class Builder {
        private final Notification notification = new Notification();

        public Builder title(String title) {
            notification.title = title;
            return this;
        }

        public Builder body(String body) {
            notification.body = body;
            return this;
        }

        public Builder responseBody(String responseBody) {
            notification.responseBody = responseBody;
            return this;
        }

        public Builder actionCode(int actionCode) {
            notification.actionCode = actionCode;
            return this;
        }

        public Builder sequenceNumber(int sequenceNumber) {
            notification.sequenceNumber = sequenceNumber;
            return this;
        }

        public Builder sendTime(long sendTime) {
            notification.sendTime = sendTime;
            return this;
        }

        public Builder receiveTime(long receiveTime) {
            notification.receiveTime = receiveTime;
            return this;
        }

        public Builder isSuccess(boolean success) {
            notification.success = success;
            return this;
        }

        public Builder status(boolean status) {
            notification.status = status;
            return this;
        }

        public Notification build() {
            return notification;
        }
    }
}
