/*
 * Holds everything a top-up request needs. When asked to enqueue a call, it shows progress and
 * enqueues the call with a TopChargeCallback that carries this state.
 */
package unnamed

import com.lannedor.mbank.component.MainActivity
import kotlin.jvm.internal.Ref
import retrofit2.Call

class TopChargeCallStarter(
    val context: BaseFragment,
    val price: Ref.LongRef,
    val transaction: TopupTransaction,
    val chargeTypeId: Int,
    val data: HashMap<String, String>,
    val topChargeItem: TopChargeItem
) : TransferSubscriberCallback {
    override fun <T> enqueueCall(call: Call<T>, transactionId: Long) {
        context.startProgress()
        call.enqueue(TopChargeCallback(this, transactionId, context.activity as MainActivity?, transaction))
    }
}
