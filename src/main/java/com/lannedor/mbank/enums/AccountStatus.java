package com.lannedor.mbank.enums;

/**
 * What the user registered with, passed by ordinal as "account_status".
 */
public enum AccountStatus {
    EMPTY, DEPOSIT_ONLY, DEPOSIT_CARD
}
