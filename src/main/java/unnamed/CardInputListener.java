package unnamed;

import com.lannedor.mbank.view.CardNumberInputView;
import com.lannedor.mbank.view.DepositNumberInputView;
import com.lannedor.mbank.view.LoanNumberInputView;
import com.lannedor.mbank.view.ShebaNumberInputView;

/**
 * Told when the user removes one of the number inputs (card, deposit, loan or IBAN) of a contact.
 */
public interface CardInputListener {

    void onCardViewRemoved(CardNumberInputView cardInputView);

    void onDepositViewRemoved(DepositNumberInputView depositInputView);

    void onLoanViewRemoved(LoanNumberInputView loanNumberInputView);

    void onShebaViewRemoved(ShebaNumberInputView shebaInputView);
}
