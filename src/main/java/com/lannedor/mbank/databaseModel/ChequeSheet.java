package com.lannedor.mbank.databaseModel;

import com.orm.SugarRecord;

/**
 * A leaf of one of the user's cheque books. status is a ChequeStatus name (USED, REGISTER, ...);
 * the dates are in milliseconds.
 */
public class ChequeSheet extends SugarRecord {

    private String number;
    private long balance;
    private String description;
    private String status;
    private long changeStatusDate;
    private long registerChequeDate;
    private long chequeBookListNumber;

    public ChequeSheet() {
    }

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

    public long getChangeStatusDate() {
        return changeStatusDate;
    }

    public long getRegisterChequeDate() {
        return registerChequeDate;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setChangeStatusDate(long changeStatusDate) {
        this.changeStatusDate = changeStatusDate;
    }

    public void setRegisterChequeDate(long registerChequeDate) {
        this.registerChequeDate = registerChequeDate;
    }

    public void setChequeBookListNumber(long chequeBookListNumber) {
        this.chequeBookListNumber = chequeBookListNumber;
    }

    public static final class Builder {
        private final ChequeSheet item = new ChequeSheet();

        public Builder number(String number) {
            item.number = number;
            return this;
        }

        public Builder balance(long balance) {
            item.balance = balance;
            return this;
        }

        public Builder description(String description) {
            item.description = description;
            return this;
        }

        public Builder status(String status) {
            item.status = status;
            return this;
        }

        public Builder changeStatusDate(long changeStatusDate) {
            item.changeStatusDate = changeStatusDate;
            return this;
        }

        public Builder registerChequeDate(long registerChequeDate) {
            item.registerChequeDate = registerChequeDate;
            return this;
        }

        public Builder chequeBookListNumber(long chequeBookListNumber) {
            item.chequeBookListNumber = chequeBookListNumber;
            return this;
        }

        public ChequeSheet build() {
            return item;
        }
    }
}
