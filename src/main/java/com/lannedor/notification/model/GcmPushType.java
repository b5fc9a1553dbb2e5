/*
 * Maps the numeric "type" field of a push: 1 shows a notification, 2 broadcasts.
 */
package com.lannedor.notification.model;

public enum GcmPushType {
    DEFAULT(1),
    CUSTOM(2);

    private final int value;

    GcmPushType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
