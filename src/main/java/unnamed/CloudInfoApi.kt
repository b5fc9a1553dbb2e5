/*
 * Declares a Retrofit POST to the get-information path that sends a CloudInfoRequest as the body
 * and returns a Call for CloudInfoResponse.
 */
package unnamed

import com.lannedor.mbank.network.request.CloudInfoRequest
import com.lannedor.mbank.network.request.CloudInfoResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CloudInfoApi {
    @POST("get-information")
    fun getInformation(@Body cloudInfoRequest: CloudInfoRequest): Call<CloudInfoResponse>
}
