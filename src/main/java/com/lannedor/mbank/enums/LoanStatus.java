/*
 * Maps loan status names to LoanStatus constants and to Persian labels, and both lookups treat any
 * unrecognized name as ACTIVE.
 */
package com.lannedor.mbank.enums;

public enum LoanStatus {
    UNPAID, PAID_INCOMPLETE, ACTIVE, DOUBTFUL_RECEIPT, SETTLEMENT_READY, FREE, OTHER;

    public static LoanStatus getLoanStatusByName(String name) {
        switch (name) {
            case "UNPAID":
                return UNPAID;

            case "PAID_INCOMPLETE":
                return PAID_INCOMPLETE;

            case "FREE":
                return FREE;

            case "OTHER":
                return OTHER;

            case "SETTLEMENT_READY":
                return SETTLEMENT_READY;

            case "ACTIVE":
                return ACTIVE;

            case "DOUBTFUL_RECEIPT":
                return DOUBTFUL_RECEIPT;
        }

        // Names outside the seven cases land here as ACTIVE rather than OTHER; a null name throws
        // NullPointerException from the String switch.
        return ACTIVE;
    }

    public static String getLoanStatusPersianName(String name) {
        switch (name) {
            case "UNPAID":
                return "پرداخت نشده";

            case "PAID_INCOMPLETE":
                return "پرداخت شده ناقص";

            case "FREE":
                return "تسویه شده";

            case "OTHER":
                return "سایر";

            case "SETTLEMENT_READY":
                return "آماده برای تسویه";

            case "ACTIVE":
                return "فعال";

            case "DOUBTFUL_RECEIPT":
                return "دین حال شده";
        }

        // The fallback label matches the ACTIVE case, so both lookups agree for unknown names.
        return "فعال";
    }
}
