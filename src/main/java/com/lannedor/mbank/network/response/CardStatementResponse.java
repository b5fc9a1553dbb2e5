package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.lannedor.mbank.notification.AdaNotificationReceiver;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CardStatementResponse extends BaseResponse {

    @SerializedName("statements")
    @Expose
    private List<StatementBeanClient> statementBeanClients;

    public List<StatementBeanClient> getStatementBeanClients() {
        return statementBeanClients;
    }

    /**
     * One row of a card statement.
     */
    public static class StatementBeanClient {

        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("amount")
        @Expose
        private Long amount;
        @SerializedName("balance")
        @Expose
        private Long balance;
        @SerializedName("notification_model")
        @Expose
        private AdaNotificationReceiver.PushData notificationModel;

        public String getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }

        public Long getAmount() {
            return amount;
        }

        public Long getBalance() {
            return balance;
        }

        public AdaNotificationReceiver.PushData getNotificationModel() {
            return notificationModel;
        }
    }
}
