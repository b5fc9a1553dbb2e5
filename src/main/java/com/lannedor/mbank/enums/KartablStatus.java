/*
 * Kartabl statuses, running from creation or waiting through approval or denial and execution to
 * success, failure or expiry, plus a lookup by exact constant name.
 */
package com.lannedor.mbank.enums;

public enum KartablStatus {

    WAITING_OR_CREATED, CANCELLED, APPROVED, DENIED, EXECUTE_ORDERED, IN_PROGRESS, SUCCESSFUL, UNSUCCESSFUL, EXPIRED;

    /**
     * Only an exact uppercase constant name matches. Any other string, including another letter
     * case, falls to EXPIRED. A null name throws NullPointerException, because switching on a null
     * String does.
     */
    public static KartablStatus getKartablStatusByName(String name) {
        switch (name) {
            case "WAITING_OR_CREATED":
                return WAITING_OR_CREATED;
            case "CANCELLED":
                return CANCELLED;
            case "APPROVED":
                return APPROVED;
            case "DENIED":
                return DENIED;
            case "EXECUTE_ORDERED":
                return EXECUTE_ORDERED;
            case "IN_PROGRESS":
                return IN_PROGRESS;
            case "SUCCESSFUL":
                return SUCCESSFUL;
            case "UNSUCCESSFUL":
                return UNSUCCESSFUL;
            case "EXPIRED":
                return EXPIRED;
            default:
                return EXPIRED;
        }
    }
}
