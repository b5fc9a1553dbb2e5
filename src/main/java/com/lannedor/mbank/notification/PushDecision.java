package com.lannedor.mbank.notification;

/**
 * The user's answer to the push-notification offer, stored by value (PreferenceStore).
 */
public enum PushDecision {
    UNKNOWN(0), ACCEPT(1), NOT_NOW(2);

    private final int value;

    PushDecision(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives UNKNOWN.
     */
    public static PushDecision getByValue(int value) {
        for (PushDecision decision : values()) {
            if (decision.value == value)
                return decision;
        }
        return UNKNOWN;
    }
}
