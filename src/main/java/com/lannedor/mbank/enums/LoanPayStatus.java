/*
 * Turns loan payment status names into an enum constant, a text colour, a background colour
 * resource and a Persian label, each through its own switch on the same four names. Every lookup
 * takes the name as a String, so callers may pass an enum's name() or a raw server value.
 */
package com.lannedor.mbank.enums;

import com.lannedor.mbank.sina.R;

public enum LoanPayStatus {
    PAID, NOT_PAID_BEFORE_MATURITY, NOT_PAID_AFTER_MATURITY, UNKNOWN;

    /**
     * Unrecognized names fall back to UNKNOWN; a null name throws NullPointerException, because a
     * switch on a String dereferences it.
     */
    public static LoanPayStatus getPayStatusByName(String name) {
        switch (name) {
            case "PAID":
                return PAID;
            case "NOT_PAID_BEFORE_MATURITY":
                return NOT_PAID_BEFORE_MATURITY;
            case "NOT_PAID_AFTER_MATURITY":
                return NOT_PAID_AFTER_MATURITY;
            case "UNKNOWN":
                return UNKNOWN;
            default:
                return UNKNOWN;
        }
    }

    public static int getPayStatusTextColor(String name) {
        switch (name) {
            case "PAID":
                return R.color.amount_positive;
            case "NOT_PAID_BEFORE_MATURITY":
                return R.color.blue_A400;
            case "NOT_PAID_AFTER_MATURITY":
                return R.color.red;
            case "UNKNOWN":
                return R.color.gray_dark;
            default:
                return R.color.gray_dark;
        }
    }

    /**
     * UNKNOWN and unrecognized names get gray_dark, the same resource used for their text colour,
     * while each of the three known states has its own background colour.
     */
    public static int getPayStatusBackgroundColor(String name) {
        switch (name) {
            case "PAID":
                return R.color.loan_paid_color;
            case "NOT_PAID_BEFORE_MATURITY":
                return R.color.loan_not_paid_before_maturity_color;
            case "NOT_PAID_AFTER_MATURITY":
                return R.color.loan_not_paid_after_maturity_color;
            case "UNKNOWN":
                return R.color.gray_dark;
            default:
                return R.color.gray_dark;
        }
    }

    public static String getPayStatusPersianName(String name) {
        switch (name) {
            case "PAID":
                return "پرداخت شده";
            case "NOT_PAID_BEFORE_MATURITY":
                return "پرداخت نشده";
            case "NOT_PAID_AFTER_MATURITY":
                return "پرداخت نشده، سررسید شده";
            case "UNKNOWN":
                return "ناشناخته";
            // Unlike the other lookups here, an unrecognized name gets a different label from
            // UNKNOWN.
            default:
                return "نامشخص";
        }
    }
}
