package com.veldetor.tejaratpayandroidlib;

/**
 * Pairs each Simorq operation with the integer code passed, as a string, to SimorqTejarat.
 */
public enum SimorqTransactionType {
    READ_BALANCE(1),
    CHARGE(2);

    SimorqTransactionType(Integer value) {
        this.value = value;
    }

    private Integer value;

    public Integer getValue() {
        return value;
    }
}
