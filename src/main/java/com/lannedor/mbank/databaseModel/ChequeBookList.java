package com.lannedor.mbank.databaseModel;

import com.orm.SugarRecord;

/**
 * One of the user's cheque books, with the bank's counts of its leaves by state.
 */
public class ChequeBookList extends SugarRecord {

    private long number;
    private Long accountId;
    private long issueDate;
    private int pageCount;
    private int numberOfPartialCashCheque;
    private int numberOfPassCheque;
    private int numberOfPermanentBlockedCheque;
    private int numberOfRejectCheque;
    private int numberOfTemporaryBlockCheque;
    private int numberOfUnusedCheque;

    public ChequeBookList() {
    }

    public long getNumber() {
        return number;
    }

    public Long getAccountId() {
        return accountId;
    }

    public long getIssueDate() {
        return issueDate;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setIssueDate(long issueDate) {
        this.issueDate = issueDate;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setNumberOfPartialCashCheque(int numberOfPartialCashCheque) {
        this.numberOfPartialCashCheque = numberOfPartialCashCheque;
    }

    public void setNumberOfPassCheque(int numberOfPassCheque) {
        this.numberOfPassCheque = numberOfPassCheque;
    }

    public void setNumberOfPermanentBlockedCheque(int numberOfPermanentBlockedCheque) {
        this.numberOfPermanentBlockedCheque = numberOfPermanentBlockedCheque;
    }

    public void setNumberOfRejectCheque(int numberOfRejectCheque) {
        this.numberOfRejectCheque = numberOfRejectCheque;
    }

    public void setNumberOfTemporaryBlockCheque(int numberOfTemporaryBlockCheque) {
        this.numberOfTemporaryBlockCheque = numberOfTemporaryBlockCheque;
    }

    public void setNumberOfUnusedCheque(int numberOfUnusedCheque) {
        this.numberOfUnusedCheque = numberOfUnusedCheque;
    }

    public static final class Builder {
        private final ChequeBookList item = new ChequeBookList();

        public Builder number(long number) {
            item.number = number;
            return this;
        }

        public Builder accountId(Long accountId) {
            item.accountId = accountId;
            return this;
        }

        public Builder issueDate(long issueDate) {
            item.issueDate = issueDate;
            return this;
        }

        public Builder pageCount(int pageCount) {
            item.pageCount = pageCount;
            return this;
        }

        public Builder numberOfPartialCashCheque(int numberOfPartialCashCheque) {
            item.numberOfPartialCashCheque = numberOfPartialCashCheque;
            return this;
        }

        public Builder numberOfPassCheque(int numberOfPassCheque) {
            item.numberOfPassCheque = numberOfPassCheque;
            return this;
        }

        public Builder numberOfPermanentBlockedCheque(int numberOfPermanentBlockedCheque) {
            item.numberOfPermanentBlockedCheque = numberOfPermanentBlockedCheque;
            return this;
        }

        public Builder numberOfRejectCheque(int numberOfRejectCheque) {
            item.numberOfRejectCheque = numberOfRejectCheque;
            return this;
        }

        public Builder numberOfTemporaryBlockCheque(int numberOfTemporaryBlockCheque) {
            item.numberOfTemporaryBlockCheque = numberOfTemporaryBlockCheque;
            return this;
        }

        public Builder numberOfUnusedCheque(int numberOfUnusedCheque) {
            item.numberOfUnusedCheque = numberOfUnusedCheque;
            return this;
        }

        public ChequeBookList build() {
            return item;
        }
    }
}
