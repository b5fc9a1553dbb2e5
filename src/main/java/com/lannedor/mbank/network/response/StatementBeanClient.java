package com.lannedor.mbank.network.response;

import com.lannedor.mbank.notification.AdaNotificationReceiver;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a deposit statement. The notification model, when present, describes the transfer
 * behind the row (reference, source and target).
 */
public class StatementBeanClient {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("transfer_amount")
    @Expose
    private Long transferAmount;
    @SerializedName("balance")
    @Expose
    private Long balance;
    @SerializedName("reference_number")
    @Expose
    private String referenceNumber;
    @SerializedName("notification_model")
    @Expose
    private AdaNotificationReceiver.PushData notificationModel;

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public Long getTransferAmount() {
        return transferAmount;
    }

    public Long getBalance() {
        return balance;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public AdaNotificationReceiver.PushData getNotificationModel() {
        return notificationModel;
    }
}
