/*
 * Notifies card deletion, a PIN change with old and new PIN, and a color change.
 */
package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

public interface CardStateListener {
    void onCardDeleted();
    void onPinChanged(BaseRequest.Builder requestBuilder, String oldPin, String newPin);
    void onCardColorChange(int color);
}
