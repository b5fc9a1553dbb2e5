package unnamed

import android.content.Context
import com.lannedor.mbank.core.pojo.vamkade.SettlePaymentVamkadeRequest
import com.lannedor.mbank.core.pojo.vamkade.SettlePaymentVamkadeResponse
import com.lannedor.mbank.sina.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Settles a Vamkade (loan purchase) payment on the main server once the card payment is done.
 */
class VamkadeSettlement private constructor() {

    interface VamkadeSuccessCallback {
        fun onSuccess(settlePaymentVamkadeResponse: SettlePaymentVamkadeResponse?)
    }

    interface VamkadeErrorCallback {
        fun onError(errorMessage: String?)
    }

    interface VamkadeSettlementApi {
        @POST("vamkade/settle-payment")
        fun settlePayment(@Body request: SettlePaymentVamkadeRequest): Call<SettlePaymentVamkadeResponse>
    }

    /**
     * An error answer gives its error_message (or a general text) to the error callback.
     */
    fun settle(context: Context, paymentRef: String, merchantAccountId: String, orderId: String, payBoomToken: String, uuid: String, successCallback: VamkadeSuccessCallback, errorCallback: VamkadeErrorCallback) {
        ApiClient.getInstance().getService(VamkadeSettlementApi::class.java)
                .settlePayment(SettlePaymentVamkadeRequest(payBoomToken, paymentRef, orderId, merchantAccountId, uuid))
                .enqueue(object : Callback<SettlePaymentVamkadeResponse> {
                    override fun onResponse(call: Call<SettlePaymentVamkadeResponse>, response: Response<SettlePaymentVamkadeResponse>) {
                        if (response.isSuccessful) {
                            successCallback.onSuccess(response.body())
                        } else {
                            errorCallback.onError(NetworkUtils.parseErrorBody(response.errorBody()).errorMessage
                                    ?: context.getString(R.string.error_occurred))
                        }
                    }

                    override fun onFailure(call: Call<SettlePaymentVamkadeResponse>, t: Throwable) {
                        errorCallback.onError(context.getString(R.string.error_occurred))
                    }
                })
    }

    companion object {
        private val settlement by lazy { VamkadeSettlement() }

        @JvmStatic
        fun getInstance(): VamkadeSettlement = settlement
    }
}
