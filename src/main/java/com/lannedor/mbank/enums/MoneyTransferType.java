package com.lannedor.mbank.enums;

/**
 * Passed by name as "Money_Transfer_Type": a plain transfer or a loan payment.
 */
public enum MoneyTransferType {
    TRANSFER, LOAN
}
