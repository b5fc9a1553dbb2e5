package com.lannedor.mbank.enums;

/**
 * Type of a transferred cheque, as the server names it.
 */
public enum TransferChequeType {
    CURRENT_CHEQUE, BANK_DRAFT_CHEQUE, TRAVELS_CHEQUE, OTHERS_CHEQUE, BANK_CHEQUE, IRAN_CHEQUE;

    /**
     * A name that is no constant, or none, is OTHERS_CHEQUE:
     * the cheque list's row names every cheque's type.
     */
    public static TransferChequeType getTransferChequeTypeByChequeType(String type) {
        for (TransferChequeType value : values()) {
            if (value.name().equals(type)) {
                return value;
            }
        }
        return OTHERS_CHEQUE;
    }
}
