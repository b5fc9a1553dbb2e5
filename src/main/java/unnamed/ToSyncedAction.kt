/*
 * Maps any request-status response to UiEvent.Done; neither the response body nor the HTTP status
 * is read.
 */
package unnamed

import io.reactivex.functions.Function
import retrofit2.Response
import com.lannedor.mbank.network.response.RequestStatusResponse

object ToSyncedAction : Function<Response<RequestStatusResponse>, UiEvent.Done> {
    override fun apply(value: Response<RequestStatusResponse>): UiEvent.Done = UiEvent.Done()
}
