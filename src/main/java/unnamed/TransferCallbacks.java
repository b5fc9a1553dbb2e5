/*
 * Connects an RxJava Single transfer request to TransferResponseHandler. The request runs on the
 * io scheduler and its result arrives on the Android main thread, and the handler receives the
 * fragment and transaction it must update.
 */
package unnamed;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.jetbrains.annotations.NotNull;

public class TransferCallbacks implements CallListener {

    public final MoneyTransferFragment fragment;
    public final CardTransaction transaction;

    public TransferCallbacks(MoneyTransferFragment fragment, CardTransaction transaction) {
        this.fragment = fragment;
        this.transaction = transaction;
    }

    @Override
    public <T> void onCallStarted(@NotNull Single<T> call, long requestId) {
        // Errors go through a TransactionErrorHandler built from the same transaction and
        // fragment, and requestId is passed on for the receipt.
        Single<T> apiObservable = call.subscribeOn(Schedulers.io());
        apiObservable = apiObservable.observeOn(AndroidSchedulers.mainThread());
        TransferResponseHandler transferResponseHandler = new TransferResponseHandler(this,fragment.hostContext,new TransactionErrorHandler(transaction, fragment),requestId);
        apiObservable.subscribe(transferResponseHandler);
        DisposableManager.addDisposable(transferResponseHandler);
    }


}
