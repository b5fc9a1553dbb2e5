package com.lannedor.mbank.fragment.bill;

/**
 * Which bill list a screen shows, compared by name: the inquiry results or the saved bills.
 */
public enum BillViewType {
    INQUIRY,
    BILLS
}
