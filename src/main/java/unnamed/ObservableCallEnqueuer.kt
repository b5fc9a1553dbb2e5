/*
 * Subscribes a transfer Single on the IO scheduler and delivers its result on the main thread to
 * an ObservableCallCallback tied to this enqueuer's fragment, event, transaction and history id.
 * The callback is then registered with DisposableManager.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import com.lannedor.mbank.databaseModel.Event

class ObservableCallEnqueuer(
    val calendarFragment: CalendarFragment,
    val event: Event,
    val cardTransaction: CardTransaction
) : CallListener {

    override fun <T> onCallStarted(call: Single<T>, historyId: Long) {
        val observable = call
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // calendarFragment.context!! requires the fragment to be attached when the call starts, or
        // it throws.
        val callback = ObservableCallCallback(
            this,
            historyId,
            calendarFragment.context!!,
            TransactionErrorHandler(cardTransaction, calendarFragment)
        )
        observable.subscribe(callback)
        DisposableManager.addDisposable(callback as Disposable)
    }
}
