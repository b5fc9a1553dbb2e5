package com.lannedor.mbank.enums;

/**
 * Stored and sent by name.
 */
public enum Gender {

    UNKNOWN, MALE, FEMALE
}
