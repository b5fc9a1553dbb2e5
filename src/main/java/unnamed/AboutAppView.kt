package unnamed

import com.hannesdorfmann.mosby3.mvi.MviPresenter
import io.reactivex.Observable

/**
 * The about screen: clicks on the Telegram and Instagram links come in as streams, and each state
 * says which of the two to open.
 */
interface AboutAppView : MviView {
    fun getTelegramClicks(): Observable<Boolean>
    fun getInstagramClicks(): Observable<Boolean>
    fun renderState(state: RequestOptions)
    fun onDetachListeners()
    fun createAdapter(): MviPresenter<*, *>
}
