package unnamed;

import com.lannedor.mbank.databaseModel.AccountCard;

/**
 * What the debit card view shows: the card, its bank, and which of the card number, CVV2 and
 * expiry date are hidden.
 */
public class FormState {
    private final AccountCard accountCard;
    private final BankInfo bankInfo;
    private final boolean cardNumberHidden;
    private final boolean cvv2Hidden;
    private final boolean expireDateHidden;

    public FormState(AccountCard accountCard, BankInfo bankInfo, boolean cardNumberHidden, boolean cvv2Hidden,
                     boolean expireDateHidden) {
        this.accountCard = accountCard;
        this.bankInfo = bankInfo;
        this.cardNumberHidden = cardNumberHidden;
        this.cvv2Hidden = cvv2Hidden;
        this.expireDateHidden = expireDateHidden;
    }

    public AccountCard getAccountCard() {
        return accountCard;
    }

    public BankInfo getBankInfo() {
        return bankInfo;
    }

    public boolean isCardNumberHidden() {
        return cardNumberHidden;
    }

    public boolean isCvv2Hidden() {
        return cvv2Hidden;
    }

    public boolean isExpireDateHidden() {
        return expireDateHidden;
    }
}
