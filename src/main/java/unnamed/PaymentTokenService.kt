package unnamed

import com.google.gson.annotations.SerializedName
import com.lannedor.mbank.core.pojo.payboom.GetPaymentTokenResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Asks the bank server for the PSP and token that take a PayBoom merchant payment.
 */
class PaymentTokenService {

    fun requestToken(amount: Long, merchantAccountId: Long, paymentRef: String,
                     successCallback: TokenSuccessCallback, errorCallback: TokenErrorCallback) {
        ApiClient3.getInstance().createService(Api::class.java)
            .getPaymentToken(TokenRequest(amount, merchantAccountId, paymentRef))
            .enqueue(object : Callback<GetPaymentTokenResponse> {
                override fun onResponse(call: Call<GetPaymentTokenResponse>, response: Response<GetPaymentTokenResponse>) {
                    val body = response.body()
                    if (response.isSuccessful && body != null) successCallback.onSuccess(body)
                    else errorCallback.onError(response.message())
                }

                override fun onFailure(call: Call<GetPaymentTokenResponse>, t: Throwable) {
                    errorCallback.onError(t.message)
                }
            })
    }

    class TokenRequest(
        @SerializedName("amount") val amount: Long,
        @SerializedName("merchantAccountId") val merchantAccountId: Long,
        @SerializedName("paymentRef") val paymentRef: String
    )

    interface Api {
        @POST("payboom/payment-token")
        fun getPaymentToken(@Body body: TokenRequest): Call<GetPaymentTokenResponse>
    }

    interface TokenSuccessCallback {
        fun onSuccess(response: GetPaymentTokenResponse)
    }

    interface TokenErrorCallback {
        fun onError(errorMessage: String?)
    }

    companion object {
        private var instance: PaymentTokenService? = null

        @JvmStatic
        fun getInstance(): PaymentTokenService {
            if (instance == null) instance = PaymentTokenService()
            return instance!!
        }
    }
}
