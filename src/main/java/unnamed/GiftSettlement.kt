package unnamed

import android.content.Context
import com.lannedor.mbank.core.pojo.giftCard.settlePayment.SettlePaymentRequest
import com.lannedor.mbank.core.pojo.giftCard.settlePayment.settlePaymentResponse.SettlePaymentResponse
import com.lannedor.mbank.sina.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Settles a gift-card payment on the main server once the card payment is done.
 */
class GiftSettlement private constructor() {

    interface GiftSuccessCallback {
        fun onSuccess(settlePaymentResponse: SettlePaymentResponse?)
    }

    interface GiftErrorCallback {
        fun onError(errorMessage: String?)
    }

    interface GiftSettlementApi {
        @POST("gift-card/settle-payment")
        fun settlePayment(@Body request: SettlePaymentRequest): Call<SettlePaymentResponse>
    }

    /**
     * An error answer gives its error_message (or a general text) to the error callback.
     */
    fun settle(context: Context, paymentRef: String, amount: Int, orderId: Int, token: String, successCallback: GiftSuccessCallback, errorCallback: GiftErrorCallback) {
        ApiClient.getInstance().getService(GiftSettlementApi::class.java)
                .settlePayment(SettlePaymentRequest(token, paymentRef, orderId, amount))
                .enqueue(object : Callback<SettlePaymentResponse> {
                    override fun onResponse(call: Call<SettlePaymentResponse>, response: Response<SettlePaymentResponse>) {
                        if (response.isSuccessful) {
                            successCallback.onSuccess(response.body())
                        } else {
                            errorCallback.onError(NetworkUtils.parseErrorBody(response.errorBody()).errorMessage
                                    ?: context.getString(R.string.error_occurred))
                        }
                    }

                    override fun onFailure(call: Call<SettlePaymentResponse>, t: Throwable) {
                        errorCallback.onError(context.getString(R.string.error_occurred))
                    }
                })
    }

    companion object {
        private val settlement by lazy { GiftSettlement() }

        @JvmStatic
        fun getInstance(): GiftSettlement = settlement
    }
}
