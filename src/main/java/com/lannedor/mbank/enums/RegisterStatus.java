package com.lannedor.mbank.enums;

/**
 * Registration progress, stored by ordinal (SettingManager "R_L_S"), so the order is fixed; 0 is
 * NEED_PHONE, the default.
 */
public enum RegisterStatus {

    NEED_PHONE, WAIT_FOR_SMS, WAIT_FOR_VERIFY, VERIFIED_ACTIVATION_CODE, VERIFIED, NEED_CARD, WAIT_FOR_USERNAME, COMPLETE
}
