package com.lannedor.mbank.interfaces;

/**
 * A tap on a card's connected deposit.
 */
public interface ConnectedDepositCardListener {
    void onClick();
}
