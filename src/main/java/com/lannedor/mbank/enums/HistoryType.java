/*
 * History row kinds, each carrying an int code that getHistoryType maps back to a constant.
 */
package com.lannedor.mbank.enums;

public enum HistoryType {

    /**
     * Codes do not follow declaration order: SIMPLE_ROW_END_OF_MONTH is declared second but has
     * code 6. So ordinal() differs from getCode() and cannot stand in for it.
     */
    SIMPLE_ROW(0),
    SIMPLE_ROW_END_OF_MONTH(6),
    DAY_ROW(1),
    MISSING_DATA_ROW(2),
    FIRST_DAY_OF_MONTH(3),
    DAY_ROW_HOLIDAY(4),
    FIRST_DAY_OF_MONTH_HOLIDAY(5),
    FIRST_MONTH_ROW(7),
    MONTH_ROW(8)
    ;

    private int code;

    HistoryType(int i) {
        code = i;
    }

    /**
     * Codes outside 0–8 leave type unset and return null, unlike the other enums here, which fall
     * back to UNKNOWN.
     */
    public static HistoryType getHistoryType(int i){
        HistoryType type = null;
        switch (i) {
            case 0:
                type = SIMPLE_ROW;
                break;
            case 1:
                type = DAY_ROW;
                break;
            case 2:
                type = MISSING_DATA_ROW;
                break;
            case 3:
                type = FIRST_DAY_OF_MONTH;
                break;
            case 4:
                type = DAY_ROW_HOLIDAY;
                break;
            case 5:
                type = FIRST_DAY_OF_MONTH_HOLIDAY;
                break;
            case 6:
                type = SIMPLE_ROW_END_OF_MONTH;
                break;
            case 7:
                type = FIRST_MONTH_ROW;
                break;
            case 8:
                type = MONTH_ROW;
                break;
        }
        return type;
    }

    public int getCode() {
        return code;
    }

}
