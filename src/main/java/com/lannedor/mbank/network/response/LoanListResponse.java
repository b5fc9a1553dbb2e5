package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The customer's loans.
 */
public class LoanListResponse extends BaseResponse {

    @SerializedName("loans")
    @Expose
    private List<LoanBean> loanBeans;

    public List<LoanBean> getLoanBeans() {
        return loanBeans;
    }


    public static class LoanBean {

        @SerializedName("loan_number")
        @Expose
        private String loanNumber;
        @SerializedName("amount")
        @Expose
        private long amount;
        @SerializedName("begin_date")
        @Expose
        private String beginDate;
        @SerializedName("end_date")
        @Expose
        private String endDate;
        @SerializedName("branch_code")
        @Expose
        private String branchCode;
        @SerializedName("branch_name")
        @Expose
        private String branchName;
        @SerializedName("loan_remainder")
        @Expose
        private Long loanRemainder;
        @SerializedName("pay_number")
        @Expose
        private int payNumber;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("type")
        @Expose
        private String type;

        public String getLoanNumber() {
            return loanNumber;
        }

        public long getAmount() {
            return amount;
        }

        public String getBeginDate() {
            return beginDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getBranchCode() {
            return branchCode;
        }

        public String getBranchName() {
            return branchName;
        }

        public Long getLoanRemainder() {
            return loanRemainder;
        }

        public int getPayNumber() {
            return payNumber;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }
    }
}
