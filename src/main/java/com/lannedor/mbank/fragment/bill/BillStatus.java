package com.lannedor.mbank.fragment.bill;

/**
 * Payment state of a bill, stored by name.
 */
public enum BillStatus {
    PAY,
    UNPAID
}
