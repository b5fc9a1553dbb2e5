package com.lannedor.mbank.enums;

/**
 * Type of a transferred cheque, as the server names it.
 */
public enum TransferChequeType {
    CURRENT_CHEQUE, BANK_DRAFT_CHEQUE, TRAVELS_CHEQUE, OTHERS_CHEQUE, BANK_CHEQUE, IRAN_CHEQUE;

    /**
     * Returns null for a type that is no constant.
     */
    public static TransferChequeType getTransferChequeTypeByChequeType(String type) {
        for (TransferChequeType value : values()) {
            if (value.name().equals(type)) {
                return value;
            }
        }
        return null;
    }
}
