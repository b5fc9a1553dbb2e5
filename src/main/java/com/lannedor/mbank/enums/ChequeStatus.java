package com.lannedor.mbank.enums;

/**
 * Status of a cheque sheet, as the server names it.
 */
public enum ChequeStatus {
    REGISTER, USED, CASH, REJECT, RETURN, PAY, HOLD, INVALID;

    /**
     * Returns null for a name that is no constant.
     */
    public static ChequeStatus getChequeStatusByName(String name) {
        for (ChequeStatus status : values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return null;
    }
}
