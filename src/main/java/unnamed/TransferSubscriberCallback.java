package unnamed;

import retrofit2.Call;

/**
 * Receives a transaction's prepared Retrofit call, with the id of its pending record, so that the
 * screen enqueues it with its own callback.
 * <p>
 * The transaction calls onTransferStart. The screens name this hook differently; each default calls
 * the next one, so a screen overrides whichever of them it uses: onTransferStart, onCallReady,
 * onCallStarted, onRequest.
 */
public interface TransferSubscriberCallback {

    default <T> void onTransferStart(Call<T> call, long transactionId) {
        onCallReady(call, transactionId);
    }

    default <T> void onCallReady(Call<T> call, long transactionId) {
        onCallStarted(call, transactionId);
    }

    default <T> void onCallStarted(Call<T> call, long transactionId) {
        onRequest(call, transactionId);
    }

    default <T> void onRequest(Call<T> call, long transactionId) {
    }
}
