/*
 * Transaction kinds, each with a fixed integer code returned by getValue: balance read 1, charge
 * 2.
 */
package com.veldetor.payboom;

public enum SimorqTransactionType {
    READ_BALANCE(1),
    CHARGE(2);

    private Integer value;

    SimorqTransactionType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
