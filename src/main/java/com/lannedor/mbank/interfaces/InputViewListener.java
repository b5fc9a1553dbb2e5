/*
 * Notified when a card number, deposit number or sheba number input view is removed, with each
 * callback receiving the removed view of its own type.
 */
package com.lannedor.mbank.interfaces;

import com.lannedor.mbank.view.CardNumberInputView;
import com.lannedor.mbank.view.DepositNumberInputView;
import com.lannedor.mbank.view.ShebaNumberInputView;

public interface InputViewListener {
    void onCardInputViewRemoved(CardNumberInputView cardNumberInputView);
    void onDepositInputViewRemoved(DepositNumberInputView cardNumberInputView);
    void onShebaInputViewRemoved(ShebaNumberInputView mView);
}
