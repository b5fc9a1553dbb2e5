package com.lannedor.mbank.enums;

/**
 * How TimeUtil formats a date or time.
 */
public enum TimeShowType {
    SHORT_DATE, SHORT_DATE_TIME, SHORT_DATE_TIME_WITH_WEEKDAY, LONG_DATE, LONG_DATE_TIME, TIME_ONLY, YEAR_AND_MONTH
}
