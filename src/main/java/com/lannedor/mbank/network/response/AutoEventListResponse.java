package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The customer's automatic ACH transfers.
 */
public class AutoEventListResponse extends BaseResponse {

    @SerializedName("ach_auto_transactions")
    @Expose
    private List<AchAutoTransactionDto> achAutoTransactionDtos;

    public List<AchAutoTransactionDto> getAchAutoTransactionDtos() {
        return achAutoTransactionDtos;
    }

    @SerializedName("auto_transfer_details")
    @Expose
    private List<AutoTransferDetailDto> autoTransferDetailDtos;

    public List<AutoTransferDetailDto> getAutoTransferDetailDtos() {
        return autoTransferDetailDtos;
    }

    /**
     * One automatic (non-ACH) transfer: its serial, status, first execution date and number of
     * transfers.
     */
    public static class AutoTransferDetailDto {

        @SerializedName("serial")
        @Expose
        private String serial;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("start_date")
        @Expose
        private Long startDate;
        @SerializedName("transaction_count")
        @Expose
        private Integer transactionCount;

        public String getSerial() {
            return serial;
        }

        public String getStatus() {
            return status;
        }

        public Long getStartDate() {
            return startDate;
        }

        public Integer getTransactionCount() {
            return transactionCount;
        }
    }

    /**
     * One automatic ACH transfer. Sorted by issue date, oldest first.
     */
    public static class AchAutoTransactionDto implements Comparable<AchAutoTransactionDto> {

        @SerializedName("reference_id")
        @Expose
        private String referenceId;
        @SerializedName("amount")
        @Expose
        private Long amount;
        @SerializedName("issue_date")
        @Expose
        private Long issueDate;
        @SerializedName("iban_number")
        @Expose
        private String ibanNumber;
        @SerializedName("status")
        @Expose
        private String status;

        public String getReferenceId() {
            return referenceId;
        }

        public Long getAmount() {
            return amount;
        }

        public Long getIssueDate() {
            return issueDate;
        }

        public String getIbanNumber() {
            return ibanNumber;
        }

        public String getStatus() {
            return status;
        }

        /**
         * Local event id of the transfer at the given position of the sorted list: the hash of the
         * reference id and the position.
         */
        public Long getId(int index) {
            return (long) (referenceId + "_" + index).hashCode();
        }

        @Override
        public int compareTo(AchAutoTransactionDto other) {
            long a = issueDate == null ? 0 : issueDate;
            long b = other.issueDate == null ? 0 : other.issueDate;
            return Long.compare(a, b);
        }
    }
}
