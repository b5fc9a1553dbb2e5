/*
 * Folds three external status vocabularies (loan payment, automatic transfer and automatic ACH
 * transfer) into one TransactionStatus set. Each goes through its own String switch, which throws
 * NullPointerException on null.
 */
package com.lannedor.mbank.enums;

public enum TransactionStatus {
    TIME_OUT, PENDING, NOT_EXECUTE, READY_TO_EXECUTE, AUTO_EXECUTE, DONE, PAID, LOAN_PAID, AUTO_PAID, SKIPPED, CANCELED, PASSWORD_ERROR, GENERAL_ERROR, UNKNOWN, REJECTED, SUSPENDED;

    /**
     * Takes the same names LoanPayStatus declares; both unpaid states become NOT_EXECUTE, so
     * maturity is lost, and unrecognized names give UNKNOWN.
     */
    public static TransactionStatus getTransactionStatusByLoanStatus(String loanStatus) {
        switch (loanStatus) {
            case "PAID":
                return LOAN_PAID;

            case "NOT_PAID_BEFORE_MATURITY":
                return NOT_EXECUTE;

            case "NOT_PAID_AFTER_MATURITY":
                return NOT_EXECUTE;

            case "UNKNOWN":
                return TransactionStatus.UNKNOWN;
        }

        return TransactionStatus.UNKNOWN;
    }

    public static TransactionStatus getTransactionStatusByAutoTransferStatus(String name) {
        switch (name) {
            case "UNSUCCESSFUL":
                return GENERAL_ERROR;

            case "FINISHED":
                return AUTO_PAID;

            case "CANCELED":
                return CANCELED;

            case "ACTIVE":
                return AUTO_EXECUTE;
        }

        // Unrecognized auto-transfer names are treated like ACTIVE and reported as AUTO_EXECUTE.
        return AUTO_EXECUTE;
    }

    public static TransactionStatus getTransactionStatusByAutoAchTransferStatus(String name) {
        switch (name) {
            case "REJECTED":
                return REJECTED;

            case "SETTLED":
                return PAID;

            case "UNKNOWN":
                return UNKNOWN;

            // Both ready states collapse to PENDING, and NOT_SETTLED and PROCESS_FAIL below both
            // become GENERAL_ERROR, so these distinctions cannot be recovered from the result.
            case "READY_TO_TRANSFER":
            case "READY_FOR_PROCESS":
                return PENDING;

            case "TRANSFERRED":
                return DONE;

            case "NOT_SETTLED":
                return GENERAL_ERROR;

            case "CANCELED":
                return CANCELED;

            case "PROCESS_FAIL":
                return GENERAL_ERROR;

            case "SUSPENDED":
                return SUSPENDED;
        }

        return UNKNOWN;
    }
}
