/*
 * Account kinds, each carrying a fixed int code. getAccountType(int) maps a code back to its
 * constant, getTitleResId picks the label string resource, and getAccountType(String) infers the
 * kind from a raw account number's shape.
 */
package com.lannedor.mbank.enums;

import android.text.TextUtils;

import com.lannedor.mbank.sina.R;

import unnamed.BankRegistry;

public enum AccountType {

    DEPOSIT(0),
    CARD(1),
    IBAN(2),
    CARD_SHETAB(3),
    INS_TRANSFER(4),
    UNKNOWN(5),
    PHONE_NUMBER(6),
    LOAN_NUMBER(7),
    KALA_CARD(8),
    ;

    private int code;

    AccountType(int code) {
        this.code = code;
    }

    /**
     * Codes outside 0–8 fall back to UNKNOWN, the same constant that code 5 gives.
     */
    public static AccountType getAccountType(int code) {
        switch (code) {
            case 0:
                return DEPOSIT;
            case 1:
                return CARD;
            case 2:
                return IBAN;
            case 3:
                return CARD_SHETAB;
            case 4:
                return INS_TRANSFER;
            case 5:
                return UNKNOWN;
            case 6:
                return PHONE_NUMBER;
            case 7:
                return LOAN_NUMBER;
            case 8:
                return KALA_CARD;
            default:
                return UNKNOWN;
        }
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Switches on the code rather than the constant. CARD and CARD_SHETAB share the card label,
     * and UNKNOWN (code 5) has no case of its own, so it takes the default.
     */
    public int getTitleResId() {
        switch (this.code) {
            case 0:
                return R.string.account;
            case 1:
                return R.string.card;
            case 2:
                return R.string.sheba;
            case 3:
                return R.string.card;
            case 4:
                return R.string.institute;
            case 6:
                return R.string.phone_number;
            case 7:
                return R.string.loan_number;
            case 8:
                return R.string.kala_card;
            default:
                return R.string.unknown;
        }
    }

    public static AccountType getAccountType(String activatedAccountNumber) {

        if (TextUtils.isEmpty(activatedAccountNumber))
            return AccountType.UNKNOWN;

        // The dash test runs before any length test, so a 16-character string that contains a dash
        // is still DEPOSIT.
        if (activatedAccountNumber.contains("-"))
            return AccountType.DEPOSIT;

        // Length decides the rest. 16 characters is a card, split by BankRegistry.isExternalBank
        // into CARD_SHETAB or CARD; more than 16 is IBAN; 11 is PHONE_NUMBER; 10 is KALA_CARD. Any
        // other length, e.g. 12 or 5, falls through to INS_TRANSFER.
        if (activatedAccountNumber.length() == 16) {
            if (BankRegistry.getInstance().isExternalBank(activatedAccountNumber))
                return CARD_SHETAB;
            else
                return AccountType.CARD;

        } else if (activatedAccountNumber.length() > 16) {
            return IBAN;
        } else if (activatedAccountNumber.length() == 11) {
            return AccountType.PHONE_NUMBER;
        } else if (activatedAccountNumber.length() == 10) {
            return AccountType.KALA_CARD;
        }

        return AccountType.INS_TRANSFER;
    }

}
