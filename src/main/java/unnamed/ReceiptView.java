package unnamed;

import android.util.Pair;

import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

import io.reactivex.Observable;

/**
 * The receipt screen (com.lannedor.mbank.fragment.ReceiptFragment): what the user does on it, as
 * streams, and the state to draw.
 */
public interface ReceiptView extends MviView {
    Observable<Boolean> observePause();

    Observable<Boolean> observeBackPress();

    Observable<Boolean> observeRetry();

    Observable<Boolean> observeFinish();

    Observable<String> observeDescription();

    Observable<Boolean> observeTerminalEditStart();

    Observable<String> observeTerminalName();

    Observable<String> observeTarget();

    Observable<TransactionHistory> observeChipsEdit();

    Observable<Pair<Boolean, TagChip>> observeChipChange();

    Observable<Category> observeCategory();

    Observable<Integer> observeCategoryIndex();

    Observable<String> observeCategoryName();

    Observable<Boolean> observeMore();

    Observable<TransactionHistory> observeTransactionLoaded();

    Observable<Integer> observeRetryCount();

    Observable<People> observeNewContact();

    Observable<Long> observeContactId();

    Observable<Boolean> observeReset();

    Observable<Pair<BaseRequest.Builder, TransactionHistory>> observeRequest();

    Observable<Boolean> observeClose();

    Observable<Boolean> observeCapture();

    Observable<Pair<String, String>> observeBillPayment();

    void render(TransactionState state);
}
