package com.lannedor.mbank.enums;

/**
 * Operation of an SMS banking request. The value is the action code that starts the SMS body and
 * is stored as a notification's action code; it is the ordinal (SmsRequestManager reads
 * values()[code]), so the order is fixed.
 */
public enum SmsOperation {
    CARD_BALANCE, DEPOSIT_BALANCE, CARD_STATEMENT, DEPOSIT_STATEMENT, CARD_TO_PAN_TRANSFER, CARD_TO_DEPOSIT_TRANSFER,
    DEPOSIT_TRANSFER, PAY_BILL_BY_DEPOSIT, PAY_BILL_BY_CARD, CARD_TOPUP, DEPOSIT_TOPUP, CARD_LOAN, DEPOSIT_LOAN, OWNER,
    ACH_NORMAL_TRANSFER, RTGS_NORMAL_TRANSFER, NOTIFICATION;

    public int getValue() {
        return ordinal();
    }

    public static SmsOperation getValue(int value) {
        return values()[value];
    }
}
