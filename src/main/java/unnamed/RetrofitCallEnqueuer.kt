/*
 * Enqueues a Retrofit transfer call asynchronously with a TransferResponseCallback tied to this
 * enqueuer's fragment, event, card transaction and history id.
 */
package unnamed

import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.databaseModel.Event
import retrofit2.Call

class RetrofitCallEnqueuer(
    val calendarFragment: CalendarFragment,
    val event: Event,
    val cardTransaction: CardTransaction
) : RetrofitCallListener {

    override fun <T> enqueueTransfer(call: Call<T>, historyId: Long) {
        val callback = TransferResponseCallback<T>(
            this,
            historyId,
            calendarFragment.baseActivity as MainActivity?,
            cardTransaction
        )
        call.enqueue(callback)
    }
}
