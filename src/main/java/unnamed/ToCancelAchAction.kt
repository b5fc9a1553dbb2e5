/*
 * Maps any cancel-transfer response to UiEvent.Done and drops the response; Done leaves the
 * reducer's state unchanged.
 */
package unnamed

import io.reactivex.functions.Function
import com.lannedor.mbank.network.response.CancelAchTransferResponse
import retrofit2.Response

object ToCancelAchAction : Function<Response<CancelAchTransferResponse>, UiEvent.Done> {
    override fun apply(value: Response<CancelAchTransferResponse>): UiEvent.Done = UiEvent.Done()
}
