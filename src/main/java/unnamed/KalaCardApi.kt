/*
 * Retrofit service for the kala-card wallet endpoints. POST calls send their request object as the
 * body, GET calls take none, and each returns a Call that the caller must execute or enqueue.
 */
package unnamed

import com.lannedor.mbank.network.request.KalaCardMerchantQRInfoRequest
import com.lannedor.mbank.network.response.KalaCardMerchantQRInfoResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface KalaCardApi {
    @POST("wallet-service/api/v1/kala-card/merchant-account")
    fun getMerchantAccount(@Body request: PersonInfo): Call<MerchantAccount>

    /**
     * The business, province and installmentPlan param endpoints all share FilterListResponse.
     */
    @GET("wallet-service/api/v1/kala-card/param/business")
    fun getBusinessType(): Call<FilterListResponse>

    @GET("wallet-service/api/v1/kala-card/param/province")
    fun getProvince(): Call<FilterListResponse>

    @POST("wallet-service/api/v1/kala-card/merchant-info-list")
    fun getMerchantInfoList(@Body request: MerchantSearchRequest): Call<MerchantInfoListResponse>

    /**
     * Looks up one merchant with a KalaCardMerchantQRInfoRequest, whereas the list call takes a
     * MerchantSearchRequest.
     */
    @POST("wallet-service/api/v1/kala-card/merchant-info")
    fun getMerchantInfo(@Body request: KalaCardMerchantQRInfoRequest): Call<KalaCardMerchantQRInfoResponse>

    @GET("wallet-service/api/v1/kala-card/param/installmentPlan")
    fun getInstallmentPlan(): Call<FilterListResponse>
}
