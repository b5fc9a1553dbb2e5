/*
 * Two constants telling whether a PIN is entered for an account or a card.
 */
package com.lannedor.mbank.enums;

public enum PinInputType {
    ACCOUNT,
    CARD;
}
