/*
 * Bill categories, each with a fixed int value that getByValue maps back to its constant.
 */
package com.lannedor.mbank.enums;

public enum BillType {

    WATER(0),
    GAS(1),
    ELECTRIC(2),
    TELEPHONE(3),
    UNKNOWN(4),
    FINES(5),
    MOBILE(6)
    ;

    private int value;

    BillType(int value) {
        this.value = value;
    }

    /**
     * Values other than 0–6, e.g. 7 or -1, return UNKNOWN, the same constant that value 4 gives.
     */
    public static BillType getByValue(int value) {

        switch (value) {
            case 0:
                return WATER;
            case 1:
                return GAS;
            case 2:
                return ELECTRIC;
            case 3:
                return TELEPHONE;
            case 4:
                return UNKNOWN;
            case 5:
                return FINES;
            case 6:
                return MOBILE;
            default:
                return UNKNOWN;
        }
    }

    public int getValue() {
        return value;
    }
}
