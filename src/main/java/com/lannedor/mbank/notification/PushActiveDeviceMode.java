package com.lannedor.mbank.notification;

/**
 * Which device of the user receives push messages: none, another device or this one. Stored by
 * value (PreferenceStore).
 */
public enum PushActiveDeviceMode {
    UNKNOWN(0), NO_ACTIVE(1), OTHER_ACTIVE(2), CURRENT_ACTIVE(3);

    private final int value;

    PushActiveDeviceMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives UNKNOWN.
     */
    public static PushActiveDeviceMode getByValue(int value) {
        for (PushActiveDeviceMode mode : values()) {
            if (mode.value == value)
                return mode;
        }
        return UNKNOWN;
    }
}
