package unnamed;

import com.lannedor.mbank.databaseModel.AccountCard;

import io.reactivex.Observable;

/**
 * The debit card view: the card and bank to show, and taps that show or hide the card number, CVV2
 * and expiry date.
 */
public interface FormView extends MviView {

    Observable<AccountCard> accountCardIntent();

    Observable<BankInfo> bankInfoIntent();

    Observable<Boolean> cardNumberClickIntent();

    Observable<Boolean> cvv2ClickIntent();

    Observable<Boolean> expireDateClickIntent();

    void render(FormState formState);
}
