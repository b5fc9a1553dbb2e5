/*
 * Handles the Retrofit result of a transfer that RetrofitCallEnqueuer queued, acting on that
 * enqueuer's fragment, event and card transaction. Both callbacks do nothing once the fragment is
 * detached. A failure only marks the event failed. Any response marks the event executed with its
 * body, takes the tracking number and balance from fields that depend on the response class, then
 * completes the transaction, starts a data sync and opens the receipt for historyId.
 */
package unnamed

import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.network.response.AchNormalTransferResponse
import com.lannedor.mbank.network.response.CardTransferResponse
import com.lannedor.mbank.network.response.InstitutionalTransferResponse
import com.lannedor.mbank.network.response.NormalTransferResponse
import com.lannedor.mbank.network.response.RtgsTransferResponse
import retrofit2.Call
import retrofit2.Response

/**
 * Used internally by RetrofitCallEnqueuer.
 */
class TransferResponseCallback<T>(
    private val enqueuer: RetrofitCallEnqueuer,
    private val historyId: Long,
    activity: BaseActivity?,
    transaction: BaseTransaction?
) : ApiCallback2<T>(activity, transaction) {

    /**
     * Retrofit calls this for transport failures. No message is shown and the transaction is not
     * completed here.
     */
    override fun onFailure(call: Call<T>?, t: Throwable?) {
        if (!enqueuer.calendarFragment.isAdded) return

        enqueuer.calendarFragment.markEventFailed(
            enqueuer.event
        )
    }

    override fun onResponse(call: Call<T>, result: Response<T>) {
        if (!enqueuer.calendarFragment.isAdded) return

        // Retrofit's body() is null for non-2xx responses. A null body matches no branch below, so
        // only the completion steps run.
        var success = result.body()

        enqueuer.calendarFragment.markEventExecuted(
            enqueuer.event,
            historyId,
            success
        )

        // Each response class carries its tracking number in a differently named field. Balances
        // that are null or zero are skipped, so a zero balance never overwrites the stored card.
        when (success) {
            is AchNormalTransferResponse -> {
                enqueuer.cardTransaction.setTrackingNumber(success.factorNumber)

                success.balance?.takeIf { it != 0L }?.let { balance ->
                    enqueuer.cardTransaction.setBalance(balance)

                    enqueuer.cardTransaction.getAccountCard().apply {
                        setLastBalance(balance)
                        // Any non-zero blocked amount becomes -1, and zero stays 0. For example,
                        // 1200 becomes -1.
                        lastBlockedAmount =
                            if (lastBlockedAmount != 0L) -1 else 0
                        save()
                    }
                }
            }

            is RtgsTransferResponse -> {
                enqueuer.cardTransaction.setTrackingNumber(success.id.toString())

                success.balance?.takeIf { it != 0L }?.let { balance ->
                    enqueuer.cardTransaction.setBalance(balance)

                    enqueuer.cardTransaction.getAccountCard().apply {
                        setLastBalance(balance)
                        lastBlockedAmount =
                            if (lastBlockedAmount != 0L) -1 else 0
                        save()
                    }
                }
            }

            is CardTransferResponse -> {
                enqueuer.cardTransaction.setTrackingNumber(success.switchResponseRpn.toString())

                success.ledgerBalance?.takeIf { it != 0L }?.let { balance ->
                    enqueuer.cardTransaction.setBalance(balance)

                    enqueuer.cardTransaction.getAccountCard().apply {
                        setLastBalance(balance)
                        lastBlockedAmount =
                            if (lastBlockedAmount != 0L) -1 else 0
                        save()
                    }
                }
            }

            is NormalTransferResponse -> {
                enqueuer.cardTransaction.setTrackingNumber(success.serialNumber)

                success.balance?.takeIf { it != 0L }?.let { balance ->
                    enqueuer.cardTransaction.setBalance(balance)

                    enqueuer.cardTransaction.getAccountCard().apply {
                        setLastBalance(balance)
                        lastBlockedAmount =
                            if (lastBlockedAmount != 0L) -1 else 0
                        save()
                    }
                }
            }

            is InstitutionalTransferResponse -> {
                enqueuer.cardTransaction.setTrackingNumber(success.referenceNumber)
                // For institutional transfers the source balance is set without the zero check,
                // and the account card is not touched.
                enqueuer.cardTransaction.setBalance(success.sourceDepositBalance)
            }
        }

        // These steps run after every response type, including one that matches no branch.
        enqueuer.cardTransaction.complete()

        DataSyncManager
            .instance
            .startSync()

        val fragment = ReceiptFragment.newInstanceFromHistory(
            historyId,
            true
        )

        enqueuer.calendarFragment.openFragment(
            fragment,
            true
        )
    }
}
