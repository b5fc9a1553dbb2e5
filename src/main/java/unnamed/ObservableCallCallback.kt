/*
 * Handles the outcome of a Bamboo card transfer that ObservableCallEnqueuer subscribed, acting on
 * the enqueuer's CalendarFragment, event and card transaction. Both callbacks return at once if
 * the fragment is no longer added. A failure marks the event failed, passes any status code to the
 * fragment, and logs and forwards any message info. A success records the response, logs a
 * purchase event, stores the tracking number and balance, starts a data sync, completes the
 * transaction and opens the receipt.
 */
package unnamed

import android.content.Context
import com.lannedor.mbank.firebase.model.CustomEvent

class ObservableCallCallback(
    private val enqueuer: ObservableCallEnqueuer,
    private val historyId: Long,
    context: Context,
    listener: ResultListener
) : BambooResponseCallback(context, listener) {

    override fun onFailure(t: Any?) {
        // After the fragment is detached nothing runs, not even marking the event failed.
        if (!enqueuer.calendarFragment.isAdded) return

        CalendarFragment.markEventFailedFrom(enqueuer.calendarFragment, enqueuer.event)

        // Failures that are not a BambooBaseResponse, such as a thrown exception, only mark the
        // event failed.
        if (t is BambooBaseResponse<*>) {
            val statusCode = t.statusCode
            val messageInfo = t.messageInfo

            if (statusCode != null) {
                CalendarFragment.onBambooStatus(enqueuer.calendarFragment, statusCode, enqueuer.cardTransaction)
            }

            if (messageInfo != null) {
                val activity = enqueuer.calendarFragment.baseActivity
                // Without an activity, the error is neither logged nor passed to
                // onTransferResponse.
                if (activity != null) {
                    enqueuer.calendarFragment.logCustomEvent(
                        CustomEvent.EventLoggingLevel.HIGH,
                        CustomError("bamboo", CustomEvent.ErrorType.FAIL.name, messageInfo.displayMessage, messageInfo.code)
                    )

                    CalendarFragment.onTransferResponse(enqueuer.calendarFragment, messageInfo, enqueuer.cardTransaction)
                }
            }
        }
    }

    override fun onSuccess(response: Any?) {
        if (!enqueuer.calendarFragment.isAdded) return

        CalendarFragment.applyResultFrom(enqueuer.calendarFragment, enqueuer.event, historyId, response)

        if (response is BambooBaseResponse<*>) {
            val data = response.data as BambooCardTransferResponse?

            if (data != null) {
                // Any exception from analytics logging is swallowed, so completion and the receipt
                // still follow.
                try {
                    enqueuer.calendarFragment.logEcommerceEvent(
                        EcommercePurchaseEvent(
                            "USD",
                            enqueuer.event.amount.toDouble(),
                            data.paymentRef,
                            null,
                            null,
                            null,
                            null,
                            1
                        )
                    )
                } catch (_: Exception) {
                }

                enqueuer.cardTransaction.setTrackingNumber(data.paymentRef)

                val balance = data.balance
                // A null or zero balance leaves the stored card untouched.
                if (balance != null && balance != 0L) {
                    val card = enqueuer.cardTransaction.getAccountCard()
                    card.lastBalance = balance
                    // Any non-zero blocked amount becomes -1, and zero stays 0. For example, 5000
                    // becomes -1.
                    card.lastBlockedAmount =
                        if (card.lastBlockedAmount != 0L) -1L else 0L
                    card.save()
                }

                // The sync starts and the transaction completes before the receipt opens. All of
                // it is skipped when data is null.
                DataSyncManager.getInstance().startSync()

                enqueuer.cardTransaction.complete()

                val receiptFragment =
                    ReceiptFragment.newInstanceFromHistory(historyId, true)

                enqueuer.calendarFragment.openFragment(receiptFragment, true)
            }
        }
    }
}
