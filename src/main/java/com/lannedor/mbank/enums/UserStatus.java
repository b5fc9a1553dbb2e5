package com.lannedor.mbank.enums;

/**
 * Stored by ordinal (SettingManager "U_ST2"), so the order is fixed; 0 is Unknown, the default.
 */
public enum UserStatus {

    Unknown, Guest, BankUser, ShahkarRejectedUser
}
