package unnamed

import io.reactivex.Observable
import android.util.Pair
import com.lannedor.mbank.network.BaseModel.BaseRequest

/**
 * Each observe method exposes a Observable stream; setCallback takes the month page's state.
 */
interface TransferViewModel : MviView {

    fun observeLoading(): Observable<Boolean>

    fun observeCredentials(): Observable<Pair<String, String>>

    fun observeRequest(): Observable<BaseRequest.Builder>

    fun observeCount(): Observable<Int>

    fun setCallback(callback: SingleMonthHistoryViewState)
}
