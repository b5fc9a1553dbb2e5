package unnamed

import com.lannedor.mbank.databaseModel.Event

class ObservableCallEnqueuer(
    val calendarFragment: CalendarFragment,
    val event: Event,
    val cardTransaction: CardTransaction
) : CallListener {

    /**
     * A new callback is made for each call and registered with DisposableManager. context!! throws
     * if the fragment has no context.
     */
    override fun <T> onCallStarted(call: lp2<T>, historyId: Long) {
        val observable = call
            .f(hz2.b())
            .f(qp2.a())

        val callback = ObservableCallCallback(
            this,
            historyId,
            calendarFragment.context!!,
            TransactionErrorHandler(cardTransaction, calendarFragment)
        )
        observable.g(callback)
        DisposableManager.addDisposable(callback as tp2)
    }
}
