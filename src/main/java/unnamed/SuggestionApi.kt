package unnamed

import com.lannedor.mbank.network.response.SuggestionRequest
import com.lannedor.mbank.network.response.SuggestionResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The personal accountant's suggestion for a scope; the token is "Bearer <subscription token>".
 */
interface SuggestionApi {
    @POST("user/personal-accountant/suggestion")
    fun getSuggestion(@Header("Authorization") token: String, @Body body: SuggestionRequest): Call<SuggestionResponse>
}
