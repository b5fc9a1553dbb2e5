/*
 * Gathers Rx subscriptions in one process-wide CompositeDisposable so that a single call disposes
 * them all.
 */
package unnamed

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object DisposableManager {
    private var compositeDisposable: CompositeDisposable? = null
    private val activeCompositeDisposable: CompositeDisposable
        get() {
            // Once disposeAll has run, the next access creates a fresh container, so later
            // additions are kept rather than disposed on arrival.
            if (compositeDisposable == null || compositeDisposable!!.isDisposed) {
                compositeDisposable = CompositeDisposable()
            }
            return compositeDisposable!!
        }

    @JvmStatic
    fun addDisposable(disposable: Disposable) {
        activeCompositeDisposable.add(disposable)
    }

    @JvmStatic
    fun disposeAll() {
        activeCompositeDisposable.dispose()
    }
}
