package com.lannedor.mbank.enums;

/**
 * Mode of the card management screen, passed by ordinal as "CARD_MODE".
 */
public enum CardManageMode {
    ADD, EDIT
}
