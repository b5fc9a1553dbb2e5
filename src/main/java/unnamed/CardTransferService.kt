/*
 * Retrofit interface posting a transfer request body to cardTransfer, emitting one wrapped
 * response.
 */
package unnamed

import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface CardTransferService {

    @POST("cardTransfer")
    fun getBambooCardTransferResponse(@Body data: BambooTransferRequest): Single<BambooBaseResponse<BambooCardTransferResponse>>
}
