package unnamed;

import retrofit2.Call;

/**
 * Receives a transaction's prepared Retrofit call, with the id of its pending record, so that the
 * screen enqueues it with its own callback.
 * <p>
 * The transaction calls onTransferStart. The screens name this hook differently; each default calls
 * the next one, so a screen overrides whichever of them it uses: onTransferStart, onCallReady,
 * onCallStarted, onRequest, enqueueCall, onRequestReady, onCallPrepared, onCall.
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
        enqueueCall(call, transactionId);
    }

    default <T> void enqueueCall(Call<T> call, long transactionId) {
        onRequestReady(call, transactionId);
    }

    default <T> void onRequestReady(Call<T> call, long transactionId) {
        onCallPrepared(call, transactionId);
    }

    default <T> void onCallPrepared(Call<T> call, long transactionId) {
        onCall(call, transactionId);
    }

    default <T> void onCall(Call<T> call, long transactionId) {
    }
}
