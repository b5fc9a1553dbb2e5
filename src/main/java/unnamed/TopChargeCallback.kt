/*
 * Handles the reply to a top-up request. On a top-up reply it logs a purchase and records the
 * server tracker id and any nonzero balance. It then marks the transaction done and opens its
 * receipt. onResponse first defers to the parent class. On an unsuccessful response it checks the
 * stored error code, and for code 85 it logs the error and removes the product id from matching
 * history.
 */
package unnamed

import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.network.response.TopUpResponse
import retrofit2.Call
import retrofit2.Response

class TopChargeCallback<T>(
    private val topChargeCallStarter: TopChargeCallStarter,
    private val transactionId: Long,
    activity: BaseActivity?,
    transaction: BaseTransaction?
) :
    ApiCallback4<T>(activity, transaction) {

    /**
     * On a network failure only the keyboard is hidden and a debug line is written; no screen is
     * opened here.
     */
    override fun handleFailure(call: Call<T>, t: Throwable) {
        Utils.hideKeyboard(topChargeCallStarter.context.activity)
        Logger.debug("failed", "on failure")
    }

    override fun handleTopUpResponse(call: Call<T>, response: Response<T>) {
        if (response.body() is TopUpResponse) {
            val topUpResponse = response.body() as TopUpResponse

            topChargeCallStarter.context.logEcommerceEvent(
                EcommercePurchaseEvent(
                    transactionId = topUpResponse.getTrackerId(),
                    value = topChargeCallStarter.price.element.toDouble(),
                    transactionType = 2
                )
            )
            topChargeCallStarter.transaction.updateReferenceNumber(topUpResponse.getTrackerId())
            val balance = topUpResponse.getBalance()
            // A null or zero balance leaves the account card's stored balance unchanged.
            if (balance != null && balance != 0L) {
                topChargeCallStarter.transaction.updateBalance(balance)
                val main = topChargeCallStarter.transaction.getAccountCard()
                main.setLastBalance(balance)
                main.save()
            }
        }
        // This runs for any body type, so a body that is not a TopUpResponse still completes the
        // transaction and shows the receipt.
        topChargeCallStarter.transaction.markTransactionDone()
        val receiptFragment = ReceiptFragment.newInstance(transactionId)
        Utils.hideKeyboard(topChargeCallStarter.context.activity)
        topChargeCallStarter.context.openFragment(receiptFragment)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        super.onResponse(call, response)
        if (!response.isSuccessful) {
            // Reads the error code from preferences, defaulting to 0, so no cleanup runs when no
            // code was stored.
            val errorCode = PreferenceStore2.getInt("errorCode_response", 0)
            // 85: the stored product no longer exists on the server
            if (errorCode == 85) {
                topChargeCallStarter.context.logCustomEvent(
                    CustomEvent.EventLoggingLevel.HIGH,
                    CustomError(
                        if (topChargeCallStarter.chargeTypeId == 2) "buy_fast_charge_topup" else "buy_fast_internet_pkg",
                        CustomEvent.ErrorType.FAIL.name, "stored_product_id_has_been_deleted",
                        errorCode.toString()
                    )
                )
                // The history lookup matches TARGET against this destination number under the same
                // charge type.
                val phone = topChargeCallStarter.data["dest_phone_number"]!!
                ChargeTransactionManager.deleteTopChargeInternet(
                    topChargeCallStarter.chargeTypeId,
                    phone,
                    topChargeCallStarter.topChargeItem.productId,
                    topChargeCallStarter.context
                )
            }
        }
    }
}
