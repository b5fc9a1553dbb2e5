package com.lannedor.mbank.enums;

/**
 * Kind of calendar event. The separators are list rows only; CalenderRecyclerAdapter uses the
 * ordinal as the view type.
 */
public enum EventType {
    PAYMENT, CHEQUE, INSTALLMENT, MONTH_SEPARATOR, WEEK_SEPARATOR
}
