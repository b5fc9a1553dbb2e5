/*
 * A Sugar ORM record for a transfer cheque. It holds an amount, three date values, a
 * depositNumber, the devisee's bank, bank code and deposit number, plus the cheque number, status
 * and type. A sheet is made either with the no-argument constructor and setters, or with the
 * nested Builder, whose build() copies every builder field through those setters into a new sheet.
 * Only AMOUNT, NUMBER and DEVISEE_BANK have column constants for queries.
 */
package com.lannedor.mbank.databaseModel;

import com.lannedor.mbank.enums.TransferChequeStatus;
import com.lannedor.mbank.enums.TransferChequeType;

import com.orm.SugarRecord;

public class TransferChequeSheet extends SugarRecord {

    public static final String AMOUNT_COLUMN = "AMOUNT";
    private long amount;
    /**
     * dueDate, passDate and registerDate are primitive longs, so a date that was never set reads
     * 0, not null, and cannot be told apart from an explicit 0.
     */
    private long dueDate;
    private long passDate;

    private long registerDate;
    private String depositNumber;
    private String deviseeBank;
    private String deviseeBankCode;

    private String deviseeDepositNumber;
    public static final String NUMBER_COLUMN = "NUMBER";
    private String number;
    /**
     * status and type stay null unless they are set, either directly or through the Builder.
     */
    private TransferChequeStatus status;
    private TransferChequeType type;

    public static final String DEVISEE_BANK_COLUMN = "DEVISEE_BANK";

    public long getAmount() {
        return amount;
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

    public long getDueDate() {
        return dueDate;
    }

    public String getNumber() {
        return number;
    }

    public long getPassDate() {
        return passDate;
    }

    public long getRegisterDate() {
        return registerDate;
    }

    public TransferChequeStatus getStatus() {
        return status;
    }

    public TransferChequeType getType() {
        return type;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public void setDeviseeBank(String deviseeBank) {
        this.deviseeBank = deviseeBank;
    }

    public void setDeviseeBankCode(String deviseeBankCode) {
        this.deviseeBankCode = deviseeBankCode;
    }

    public void setDeviseeDepositNumber(String deviseeDepositNumber) {
        this.deviseeDepositNumber = deviseeDepositNumber;
    }

    public void setDueDate(long dueDate) {
        this.dueDate = dueDate;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPassDate(long passDate) {
        this.passDate = passDate;
    }

    public void setRegisterDate(long registerDate) {
        this.registerDate = registerDate;
    }

    public void setStatus(TransferChequeStatus status) {
        this.status = status;
    }

    public void setType(TransferChequeType type) {
        this.type = type;
    }

    public TransferChequeSheet() {
    }

    /**
     * Copies all eleven builder fields through the public setters, so the setter path and the
     * builder path fill exactly the same fields. Any field never given to the builder arrives as 0
     * or null.
     */
    private TransferChequeSheet(Builder builder) {
        setAmount(builder.amount);
        setDueDate(builder.dueDate);
        setPassDate(builder.passDate);
        setRegisterDate(builder.registerDate);
        setDepositNumber(builder.depositNumber);
        setDeviseeBank(builder.deviseeBank);
        setDeviseeBankCode(builder.deviseeBankCode);
        setDeviseeDepositNumber(builder.deviseeDepositNumber);
        setNumber(builder.number);
        setStatus(builder.status);
        setType(builder.type);
    }

    /**
     * Fluent builder: each method stores its value and returns this, so calls chain, e.g. new
     * Builder().amount(500000).number("123").status(s).build(). Calling the same method twice
     * keeps the last value. build() does not reset the builder, so one builder can produce several
     * sheets with the same values.
     */
    public static final class Builder {
        private long amount;
        private long dueDate;
        private long passDate;
        private long registerDate;
        private String depositNumber;
        private String deviseeBank;
        private String deviseeBankCode;
        private String deviseeDepositNumber;
        private String number;
        private TransferChequeStatus status;
        private TransferChequeType type;

        public Builder() {
        }

        public Builder amount(long val) {
            amount = val;
            return this;
        }

        public Builder dueDate(long val) {
            dueDate = val;
            return this;
        }

        public Builder passDate(long val) {
            passDate = val;
            return this;
        }

        public Builder registerDate(long val) {
            registerDate = val;
            return this;
        }

        public Builder depositNumber(String val) {
            depositNumber = val;
            return this;
        }

        public Builder deviseeBank(String val) {
            deviseeBank = val;
            return this;
        }

        public Builder deviseeBankCode(String val) {
            deviseeBankCode = val;
            return this;
        }

        public Builder deviseeDepositNumber(String val) {
            deviseeDepositNumber = val;
            return this;
        }

        public Builder number(String val) {
            number = val;
            return this;
        }

        public Builder status(TransferChequeStatus val) {
            status = val;
            return this;
        }

        public Builder type(TransferChequeType val) {
            type = val;
            return this;
        }

        /**
         * Each call returns a new sheet that has not been saved; persisting it is left to the
         * caller through SugarRecord's save.
         */
        public TransferChequeSheet build() {
            return new TransferChequeSheet(this);
        }
    }
}
