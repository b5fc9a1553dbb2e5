/*
 * Deposit kinds identified by name; getDepositTypeByName maps an exact, case-sensitive name string
 * to its constant.
 */
package com.lannedor.mbank.enums;

public enum DepositType {
    JARI_ACCOUNT,
    SPECIAL_LONG_ACCOUNT,
    OTHERS,
    EDARE_SHODE,
    ANDOKHTE_ACCOUNT,
    SPECIAL_SHORT_ACCOUNT,
    PASANDAZ,
    SHORT_ACCOUNT,
    LONG_ACCOUNT,
    UNKNOWN;


    /**
     * Unmatched names, including lower-case spellings, return OTHERS; UNKNOWN is returned only for
     * the literal "UNKNOWN". A null name throws NullPointerException from the String switch.
     */
    public static DepositType getDepositTypeByName(String name) {
        switch (name) {
            case "PASANDAZ":
                return PASANDAZ;
            case "ANDOKHTE_ACCOUNT":
                return ANDOKHTE_ACCOUNT;
            case "LONG_ACCOUNT":
                return LONG_ACCOUNT;
            case "SPECIAL_LONG_ACCOUNT":
                return SPECIAL_LONG_ACCOUNT;
            case "SHORT_ACCOUNT":
                return SHORT_ACCOUNT;
            case "SPECIAL_SHORT_ACCOUNT":
                return SPECIAL_SHORT_ACCOUNT;
            case "EDARE_SHODE":
                return EDARE_SHODE;
            case "JARI_ACCOUNT":
                return JARI_ACCOUNT;
            case "UNKNOWN":
                return UNKNOWN;
            default:
                return OTHERS;
        }
    }
}
