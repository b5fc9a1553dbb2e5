/*
 * Click callbacks for six shortcuts, plus long-click callbacks for four of them: transfer, charge,
 * accounts and calendar.
 */
package com.lannedor.mbank.interfaces;

public interface ShortcutListener {
    void onAccountsClick();

    void onChargeClick();

    void onTransferClick();

    void onBillClick();

    void onLoanClick();

    void onCalendarClick();

    void onTransferLongClick();

    void onChargeLongClick();

    void onAccountsLongClick();

    void onCalendarLongClick();
}
