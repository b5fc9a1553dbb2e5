/*
 * Retrofit endpoints for club credit and invitation links. Each method returns an unexecuted Call
 * that the caller must execute or enqueue. The two getCredit overloads differ by HTTP method,
 * input and response type.
 */
package unnamed

import com.lannedor.mbank.network.request.ClubRequest
import com.lannedor.mbank.network.request.CreditResponse
import com.lannedor.mbank.network.request.InvitationLinkResponse
import com.lannedor.mbank.network.response.ClubResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ClubService {
    @POST("customer-club/score")
    fun getCredit(@Body clubRequest: ClubRequest): Call<ClubResponse>

    /**
     * This GET overload sends ssoId and clientId as query parameters instead of a request body.
     */
    @GET("v1/get_user_credit_sso")
    fun getCredit(@Query("ssoId") ssoId: String, @Query("clientId") clientId: String): Call<CreditResponse>

    @GET("v1/get_user_invitation_link")
    fun getInvitationLink(@Query("ssoId") ssoId: String, @Query("clientId") clientId: String): Call<InvitationLinkResponse>
}
