package unnamed;

/**
 * Hears how a transaction's call ended: the id of its record and the server's answer, or a
 * failure.
 */
public interface TransactionResultListener {
    void onSuccess(long transactionId, Object response);

    void onFailure();
}
