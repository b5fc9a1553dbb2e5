/*
 * Statuses of a cartable entry, each holding its own name as its string value.
 * getCartableStatusByValue parses that string back, and toString turns a status into a localized
 * label through MBankApplication.appContext. The private *_VAR constants repeat the same strings
 * because switch case labels need compile-time constants, which the enum's value fields are not.
 */
package com.lannedor.mbank.enums;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.sina.R;

public enum CartableStatus {
    WAITING_OR_CREATED("WAITING_OR_CREATED"),
    CANCELLED("CANCELLED"),
    APPROVED("APPROVED"),
    DENIED("DENIED"),
    EXECUTE_ORDERED("EXECUTE_ORDERED"),
    IN_PROGRESS("IN_PROGRESS"),
    SUCCESSFUL("SUCCESSFUL"),
    UNSUCCESSFUL("UNSUCCESSFUL"),
    EXPIRED("EXPIRED");


    /**
     * For all nine constants, value equals the constant's name.
     */
    private String value;
    private static final String WAITING_OR_CREATED_VAR = "WAITING_OR_CREATED";
    private static final String CANCELLED_VAR = "CANCELLED";
    private static final String APPROVED_VAR = "APPROVED";
    private static final String DENIED_VAR = "DENIED";
    private static final String EXECUTE_ORDERED_VAR = "EXECUTE_ORDERED";
    private static final String IN_PROGRESS_VAR = "IN_PROGRESS";
    private static final String SUCCESSFUL_VAR = "SUCCESSFUL";
    private static final String UNSUCCESSFUL_VAR = "UNSUCCESSFUL";
    private static final String EXPIRED_VAR = "EXPIRED";


    CartableStatus(String value) {
        this.value = value;
    }

    /**
     * Matching is exact and case-sensitive, unlike Action.getByValue. A null value throws
     * NullPointerException, because switching on a null String does. Any unknown or lower-case
     * string, e.g. "approved", maps to EXPIRED rather than null.
     */
    public static CartableStatus getCartableStatusByValue(String value) {

            switch (value) {
                case CANCELLED_VAR:
                    return CANCELLED;
                case IN_PROGRESS_VAR:
                    return IN_PROGRESS;
                case EXPIRED_VAR:
                    return EXPIRED;
                case UNSUCCESSFUL_VAR:
                    return UNSUCCESSFUL;
                case SUCCESSFUL_VAR:
                    return SUCCESSFUL;
                case EXECUTE_ORDERED_VAR:
                    return EXECUTE_ORDERED;
                case WAITING_OR_CREATED_VAR:
                    return WAITING_OR_CREATED;
                case APPROVED_VAR:
                    return APPROVED;
                case DENIED_VAR:
                    return DENIED;
                default:
                    return EXPIRED;
            }
    }


    /**
     * Every branch reads appContext, so it must already be set. EXECUTE_ORDERED shows the
     * cartable_executed label. The default branch repeats the EXPIRED label and is reached only if
     * value holds a string outside the nine cases.
     */
    @Override
    public String toString() {
        switch (value) {
            case CANCELLED_VAR:
                return MBankApplication.appContext.getString(R.string.cartable_cancelled);
            case IN_PROGRESS_VAR:
                return MBankApplication.appContext.getString(R.string.cartable_in_progress);
            case EXPIRED_VAR:
                return MBankApplication.appContext.getString(R.string.cartable_expired);
            case UNSUCCESSFUL_VAR:
                return MBankApplication.appContext.getString(R.string.cartable_unsuccessful);
            case SUCCESSFUL_VAR:
                return MBankApplication.appContext.getString(R.string.cartable_successful);
            case EXECUTE_ORDERED_VAR:
                return MBankApplication.appContext.getString(R.string.cartable_executed);
            case WAITING_OR_CREATED_VAR:
                return MBankApplication.appContext.getString(R.string.cartable_waiting_or_create);
            case APPROVED_VAR:
                return MBankApplication.appContext.getString(R.string.cartable_approved);
            case DENIED_VAR:
                return MBankApplication.appContext.getString(R.string.cartable_denied);
            default:
                return MBankApplication.appContext.getString(R.string.cartable_expired);
        }

    }
}
