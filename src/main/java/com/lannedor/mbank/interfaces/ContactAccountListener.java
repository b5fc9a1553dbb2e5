/*
 * A single callback taking a card id, named for a PIN change.
 */
package com.lannedor.mbank.interfaces;

public interface ContactAccountListener {
    void onPinChanged(long cardId);
}
