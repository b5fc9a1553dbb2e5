package com.lannedor.mbank.databaseModel;

import com.lannedor.mbank.enums.LoanStatus;
import com.lannedor.mbank.enums.LoanType;
import com.orm.SugarRecord;

/**
 * A loan of the user, as the bank's loan list and loan detail describe it. Amounts are in rials,
 * dates in milliseconds. Its instalments are Event rows whose REGULAR_EVENT_ID is this id.
 */
public class Loan extends SugarRecord {

    private String loanNumber;
    private String automaticPaymentAccountNumber;
    private long loanAmount;
    private long loanRemainAmount;
    private long loanDiscountAmount;
    private long loanPenaltyAmount;
    private long loanTotalPaidAmount;
    private long loanUnpaidAmount;
    private long loanMaturedUnpaidAmount;
    private String loanBranchCode;
    private String loanBranchName;
    private long loanStartDate;
    private long loanEndDate;
    private int loanPaymentCount;
    private int loanPaidCount;
    private int loanUnPaidCount;
    private int loanMaturedUnpaidCount;
    private LoanStatus loanStatus;
    private LoanType loanType;

    public Loan() {
    }

    public String getLoanNumber() {
        return loanNumber;
    }

    public void setLoanNumber(String loanNumber) {
        this.loanNumber = loanNumber;
    }

    public String getAutomaticPaymentAccountNumber() {
        return automaticPaymentAccountNumber;
    }

    public void setAutomaticPaymentAccountNumber(String automaticPaymentAccountNumber) {
        this.automaticPaymentAccountNumber = automaticPaymentAccountNumber;
    }

    public long getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(long loanAmount) {
        this.loanAmount = loanAmount;
    }

    public long getLoanRemainAmount() {
        return loanRemainAmount;
    }

    public void setLoanRemainAmount(long loanRemainAmount) {
        this.loanRemainAmount = loanRemainAmount;
    }

    public long getLoanDiscountAmount() {
        return loanDiscountAmount;
    }

    public void setLoanDiscountAmount(long loanDiscountAmount) {
        this.loanDiscountAmount = loanDiscountAmount;
    }

    public long getLoanPenaltyAmount() {
        return loanPenaltyAmount;
    }

    public void setLoanPenaltyAmount(long loanPenaltyAmount) {
        this.loanPenaltyAmount = loanPenaltyAmount;
    }

    public long getLoanTotalPaidAmount() {
        return loanTotalPaidAmount;
    }

    public void setLoanTotalPaidAmount(long loanTotalPaidAmount) {
        this.loanTotalPaidAmount = loanTotalPaidAmount;
    }

    public long getLoanUnpaidAmount() {
        return loanUnpaidAmount;
    }

    public void setLoanUnpaidAmount(long loanUnpaidAmount) {
        this.loanUnpaidAmount = loanUnpaidAmount;
    }

    public long getLoanMaturedUnpaidAmount() {
        return loanMaturedUnpaidAmount;
    }

    public void setLoanMaturedUnpaidAmount(long loanMaturedUnpaidAmount) {
        this.loanMaturedUnpaidAmount = loanMaturedUnpaidAmount;
    }

    public String getLoanBranchCode() {
        return loanBranchCode;
    }

    public void setLoanBranchCode(String loanBranchCode) {
        this.loanBranchCode = loanBranchCode;
    }

    public String getLoanBranchName() {
        return loanBranchName;
    }

    public void setLoanBranchName(String loanBranchName) {
        this.loanBranchName = loanBranchName;
    }

    public long getLoanStartDate() {
        return loanStartDate;
    }

    public void setLoanStartDate(long loanStartDate) {
        this.loanStartDate = loanStartDate;
    }

    public long getLoanEndDate() {
        return loanEndDate;
    }

    public void setLoanEndDate(long loanEndDate) {
        this.loanEndDate = loanEndDate;
    }

    public int getLoanPaymentCount() {
        return loanPaymentCount;
    }

    public void setLoanPaymentCount(int loanPaymentCount) {
        this.loanPaymentCount = loanPaymentCount;
    }

    public int getLoanPaidCount() {
        return loanPaidCount;
    }

    public void setLoanPaidCount(int loanPaidCount) {
        this.loanPaidCount = loanPaidCount;
    }

    public int getLoanUnPaidCount() {
        return loanUnPaidCount;
    }

    public void setLoanUnPaidCount(int loanUnPaidCount) {
        this.loanUnPaidCount = loanUnPaidCount;
    }

    public int getLoanMaturedUnpaidCount() {
        return loanMaturedUnpaidCount;
    }

    public void setLoanMaturedUnpaidCount(int loanMaturedUnpaidCount) {
        this.loanMaturedUnpaidCount = loanMaturedUnpaidCount;
    }

    public LoanStatus getLoanStatus() {
        return loanStatus;
    }

    public void setLoanStatus(LoanStatus loanStatus) {
        this.loanStatus = loanStatus;
    }

    public LoanType getLoanType() {
        return loanType;
    }

    public void setLoanType(LoanType loanType) {
        this.loanType = loanType;
    }

    public static class Builder {
        private final Loan loan = new Loan();

        public Builder loanNumber(String loanNumber) {
            loan.loanNumber = loanNumber;
            return this;
        }

        public Builder automaticPaymentAccountNumber(String automaticPaymentAccountNumber) {
            loan.automaticPaymentAccountNumber = automaticPaymentAccountNumber;
            return this;
        }

        public Builder loanAmount(long loanAmount) {
            loan.loanAmount = loanAmount;
            return this;
        }

        public Builder loanRemainAmount(long loanRemainAmount) {
            loan.loanRemainAmount = loanRemainAmount;
            return this;
        }

        public Builder loanDiscountAmount(long loanDiscountAmount) {
            loan.loanDiscountAmount = loanDiscountAmount;
            return this;
        }

        public Builder loanPenaltyAmount(long loanPenaltyAmount) {
            loan.loanPenaltyAmount = loanPenaltyAmount;
            return this;
        }

        public Builder loanTotalPaidAmount(long loanTotalPaidAmount) {
            loan.loanTotalPaidAmount = loanTotalPaidAmount;
            return this;
        }

        public Builder loanUnpaidAmount(long loanUnpaidAmount) {
            loan.loanUnpaidAmount = loanUnpaidAmount;
            return this;
        }

        public Builder loanMaturedUnpaidAmount(long loanMaturedUnpaidAmount) {
            loan.loanMaturedUnpaidAmount = loanMaturedUnpaidAmount;
            return this;
        }

        public Builder loanBranchCode(String loanBranchCode) {
            loan.loanBranchCode = loanBranchCode;
            return this;
        }

        public Builder loanBranchName(String loanBranchName) {
            loan.loanBranchName = loanBranchName;
            return this;
        }

        public Builder loanStartDate(long loanStartDate) {
            loan.loanStartDate = loanStartDate;
            return this;
        }

        public Builder loanEndDate(long loanEndDate) {
            loan.loanEndDate = loanEndDate;
            return this;
        }

        public Builder loanPaymentCount(int loanPaymentCount) {
            loan.loanPaymentCount = loanPaymentCount;
            return this;
        }

        public Builder loanPaidCount(int loanPaidCount) {
            loan.loanPaidCount = loanPaidCount;
            return this;
        }

        public Builder loanUnPaidCount(int loanUnPaidCount) {
            loan.loanUnPaidCount = loanUnPaidCount;
            return this;
        }

        public Builder loanMaturedUnpaidCount(int loanMaturedUnpaidCount) {
            loan.loanMaturedUnpaidCount = loanMaturedUnpaidCount;
            return this;
        }

        public Builder loanStatus(LoanStatus loanStatus) {
            loan.loanStatus = loanStatus;
            return this;
        }

        public Builder loanType(LoanType loanType) {
            loan.loanType = loanType;
            return this;
        }

        public Loan build() {
            return loan;
        }
    }
}
