package unnamed

import android.util.Pair
import com.lannedor.mbank.network.BaseModel.BaseRequest

/**
 * Each observe method exposes a cp2 stream; setCallback takes the TransferCallback.
 */
interface TransferViewModel : MviView {

    fun observeLoading(): cp2<Boolean>

    fun observeCredentials(): cp2<Pair<String, String>>

    fun observeRequest(): cp2<BaseRequest.Builder>

    fun observeCount(): cp2<Int>

    fun setCallback(callback: TransferCallback)
}
