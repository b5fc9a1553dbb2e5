package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cheques transferred to the customer's deposits.
 */
public class TransferChequeListResponse extends BaseResponse {

    @SerializedName("transfer_cheques")
    @Expose
    private List<TransferChequeBean> transferChequeBeen;

    public List<TransferChequeBean> getTransferChequeBeen() {
        return transferChequeBeen;
    }

    public static class TransferChequeBean {

        @SerializedName("number")
        @Expose
        private String number;
        @SerializedName("amount")
        @Expose
        private long amount;
        @SerializedName("due_date")
        @Expose
        private long dueDate;
        @SerializedName("pass_date")
        @Expose
        private long passDate;
        @SerializedName("register_date")
        @Expose
        private long registerDate;
        @SerializedName("deposit_number")
        @Expose
        private String depositNumber;
        @SerializedName("devisee_bank")
        @Expose
        private String deviseeBank;
        @SerializedName("devisee_bank_code")
        @Expose
        private String deviseeBankCode;
        @SerializedName("devisee_deposit_number")
        @Expose
        private String deviseeDepositNumber;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("type")
        @Expose
        private String type;

        public String getNumber() {
            return number;
        }

        public long getAmount() {
            return amount;
        }

        public long getDueDate() {
            return dueDate;
        }

        public long getPassDate() {
            return passDate;
        }

        public long getRegisterDate() {
            return registerDate;
        }

        public String getDepositNumber() {
            return depositNumber;
        }

        public String getDeviseeBank() {
            return deviseeBank;
        }

        public String getDeviseeBankCode() {
            return deviseeBankCode;
        }

        public String getDeviseeDepositNumber() {
            return deviseeDepositNumber;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }
    }
}
