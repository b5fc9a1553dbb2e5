package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One loan's totals and its instalment rows.
 */
public class LoanDetailResponse extends BaseResponse {

    @SerializedName("amount")
    @Expose
    private long amount;
    @SerializedName("automatic_payment_account_number")
    @Expose
    private String automaticPaymentAccountNumber;
    @SerializedName("total_paid_amount")
    @Expose
    private long totalPaidAmount;
    @SerializedName("total_matured_unpaid_amount")
    @Expose
    private long totalMaturedUnpaidAmount;
    @SerializedName("total_unpaid_amount")
    @Expose
    private Long totalUnpaidAmount;
    @SerializedName("penalty")
    @Expose
    private Long penalty;
    @SerializedName("discount")
    @Expose
    private Long discount;
    @SerializedName("count_of_paid")
    @Expose
    private int countOfPaid;
    @SerializedName("count_of_unpaid")
    @Expose
    private int countOfUnpaid;
    @SerializedName("count_of_matured_unpaid")
    @Expose
    private int countOfMaturedUnpaid;
    @SerializedName("loan_rows")
    @Expose
    private ArrayList<LoanRow> loanRows;

    public long getAmount() {
        return amount;
    }

    public String getAutomaticPaymentAccountNumber() {
        return automaticPaymentAccountNumber;
    }

    public long getTotalPaidAmount() {
        return totalPaidAmount;
    }

    public long getTotalMaturedUnpaidAmount() {
        return totalMaturedUnpaidAmount;
    }

    public Long getTotalUnpaidAmount() {
        return totalUnpaidAmount;
    }

    public Long getPenalty() {
        return penalty;
    }

    public Long getDiscount() {
        return discount;
    }

    public int getCountOfPaid() {
        return countOfPaid;
    }

    public int getCountOfUnpaid() {
        return countOfUnpaid;
    }

    public int getCountOfMaturedUnpaid() {
        return countOfMaturedUnpaid;
    }

    public ArrayList<LoanRow> getLoanRows() {
        return loanRows;
    }


    /**
     * One instalment; rows sort by pay date, earliest first.
     */
    public static class LoanRow implements Comparable<LoanRow> {

        @SerializedName("pay_date")
        @Expose
        private long payDate;
        @SerializedName("pay_status")
        @Expose
        private String payStatus;
        @SerializedName("payed_amount")
        @Expose
        private long payedAmount;
        @SerializedName("unpaid_amount")
        @Expose
        private long unpaidAmount;
        @SerializedName("penalty_amount")
        @Expose
        private long penaltyAmount;

        public long getPayDate() {
            return payDate;
        }

        public String getPayStatus() {
            return payStatus;
        }

        public long getPayedAmount() {
            return payedAmount;
        }

        public long getUnpaidAmount() {
            return unpaidAmount;
        }

        public long getPenaltyAmount() {
            return penaltyAmount;
        }

        @Override
        public int compareTo(LoanRow other) {
            return Long.compare(payDate, other.payDate);
        }
    }
}
