package com.lannedor.mbank.network.response;

import com.lannedor.mbank.network.BaseModel.BaseResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Cheque books of each asked deposit.
 */
public class ChequeBookListResponse extends BaseResponse {

    @SerializedName("cheque_book_list")
    @Expose
    private List<ChequeBookList> chequeBookList;

    public List<ChequeBookList> getChequeBookList() {
        return chequeBookList;
    }

    public static class ChequeBookList {

        @SerializedName("deposit_number")
        @Expose
        private String depositNumber;
        @SerializedName("cheque_books")
        @Expose
        private List<ChequeBook> chequeBooks;

        public String getDepositNumber() {
            return depositNumber;
        }

        public List<ChequeBook> getChequeBooks() {
            return chequeBooks;
        }
    }

    public static class ChequeBook {

        @SerializedName("number")
        @Expose
        private long number;
        @SerializedName("issue_date")
        @Expose
        private String issueDate;
        @SerializedName("page_count")
        @Expose
        private int pageCount;
        @SerializedName("number_of_partial_cash_cheque")
        @Expose
        private int numberOfPartialCashCheque;
        @SerializedName("number_of_pass_cheque")
        @Expose
        private int numberOfPassCheque;
        @SerializedName("number_of_permanent_blocked_cheque")
        @Expose
        private int numberOfPermanentBlockedCheque;
        @SerializedName("number_of_reject_cheque")
        @Expose
        private int numberOfRejectCheque;
        @SerializedName("number_of_temporary_block_cheque")
        @Expose
        private int numberOfTemporaryBlockCheque;
        @SerializedName("number_of_unused_cheque")
        @Expose
        private int numberOfUnusedCheque;

        public long getNumber() {
            return number;
        }

        public String getIssueDate() {
            return issueDate;
        }

        public int getPageCount() {
            return pageCount;
        }

        public int getNumberOfPartialCashCheque() {
            return numberOfPartialCashCheque;
        }

        public int getNumberOfPassCheque() {
            return numberOfPassCheque;
        }

        public int getNumberOfPermanentBlockedCheque() {
            return numberOfPermanentBlockedCheque;
        }

        public int getNumberOfRejectCheque() {
            return numberOfRejectCheque;
        }

        public int getNumberOfTemporaryBlockCheque() {
            return numberOfTemporaryBlockCheque;
        }

        public int getNumberOfUnusedCheque() {
            return numberOfUnusedCheque;
        }
    }
}
