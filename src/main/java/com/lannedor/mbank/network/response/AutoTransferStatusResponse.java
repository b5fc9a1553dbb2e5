package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Executions of an automatic deposit transfer.
 */
public class AutoTransferStatusResponse extends BaseResponse {

    @SerializedName("auto_transfers")
    @Expose
    private List<AutoTransferBean> autoTransferBeansList;

    public List<AutoTransferBean> getAutoTransferBeansList() {
        return autoTransferBeansList;
    }

    public static class AutoTransferBean {

        @SerializedName("serial")
        @Expose
        private String serial;
        @SerializedName("requested_amount")
        @Expose
        private Long requestedAmount;
        @SerializedName("transaction_date")
        @Expose
        private Long transactionDate;
        @SerializedName("destination_deposit_number")
        @Expose
        private String destinationDepositNumber;
        @SerializedName("auto_transfer_status")
        @Expose
        private String autoTransferStatus;
        @SerializedName("transaction_count")
        @Expose
        private String transactionCount;

        public String getSerial() {
            return serial;
        }

        public Long getRequestedAmount() {
            return requestedAmount;
        }

        public Long getTransactionDate() {
            return transactionDate;
        }

        public String getDestinationDepositNumber() {
            return destinationDepositNumber;
        }

        public String getAutoTransferStatus() {
            return autoTransferStatus;
        }

        public String getTransactionCount() {
            return transactionCount;
        }
    }
}
