package com.lannedor.mbank.enums;

/**
 * Status of a transferred cheque, as the server names it.
 */
public enum TransferChequeStatus {
    IN_WAY, CASH, REJECT, RETURN, SEND_TO_CLER, RETURN_REJECT, WITHOUT_ACTION, RETURN_WITHOUT_ACTION;

    /**
     * Returns null for a status that is no constant.
     */
    public static TransferChequeStatus getTransferChequeStatusByChequeStatus(String status) {
        for (TransferChequeStatus value : values()) {
            if (value.name().equals(status)) {
                return value;
            }
        }
        return null;
    }
}
