package unnamed

import retrofit2.Response
import com.lannedor.mbank.network.response.RequestStatusResponse

/**
 * The status response is dropped; Done leaves the state unchanged.
 */
object ToSyncedAction : lq2<Response<RequestStatusResponse>, UiEvent.Done> {
    override fun apply(value: Response<RequestStatusResponse>): UiEvent.Done = UiEvent.Done()
}
