package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Sheets of one cheque book.
 */
public class ChequeListResponse extends BaseResponse {

    @SerializedName("cheque_sheets")
    @Expose
    private List<ChequeSheet> chequeSheets;

    public List<ChequeSheet> getChequeSheets() {
        return chequeSheets;
    }

    public static class ChequeSheet {

        @SerializedName("number")
        @Expose
        private String number;
        @SerializedName("balance")
        @Expose
        private long balance;
        @SerializedName("description")
        @Expose
        private String description;
        @SerializedName("status")
        @Expose
        private String status;
        @SerializedName("change_status_date")
        @Expose
        private String changeStatusDate;
        @SerializedName("register_cheque_date")
        @Expose
        private String registerChequeDate;

        public String getNumber() {
            return number;
        }

        public long getBalance() {
            return balance;
        }

        public String getDescription() {
            return description;
        }

        public String getStatus() {
            return status;
        }

        public String getChangeStatusDate() {
            return changeStatusDate;
        }

        public String getRegisterChequeDate() {
            return registerChequeDate;
        }
    }
}
