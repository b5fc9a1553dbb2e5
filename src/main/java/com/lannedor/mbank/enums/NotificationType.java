package com.lannedor.mbank.enums;

/**
 * Category of a push message. The category number is the ordinal (AppMessagingService reads
 * values()[category]), so the order is fixed.
 */
public enum NotificationType {
    MESSAGING, NEW_VERSION, AMT_RECEIVE, GRAPHICAL, TRANSACTION, EVENT, NAVIGATION;

    /**
     * Returns null for a number that is no ordinal.
     */
    public static NotificationType getByValue(Integer value) {
        if (value == null || value < 0 || value >= values().length) {
            return null;
        }
        return values()[value];
    }
}
