package com.lannedor.mbank.enums;

/**
 * Card states the server sends as card_state that AccountCard checks by name.
 */
public enum AccountCardState {
    EXPIRED, BLOCKED
}
