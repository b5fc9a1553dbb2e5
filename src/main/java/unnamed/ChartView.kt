package unnamed

import com.lannedor.mbank.databaseModel.AccountCard
import io.reactivex.Observable

/**
 * The month chart screen: its inputs as streams, and render for each new state.
 */
interface ChartView : MviView {
    fun getStartObservable(): Observable<Any>
    fun getTotalClickObservable(): Observable<Boolean>
    fun getSwitchObservable(): Observable<Boolean>
    fun getPreviousMonthObservable(): Observable<Boolean>
    fun getNextMonthObservable(): Observable<Boolean>
    fun getAccountCardsObservable(): Observable<ArrayList<AccountCard>>
    fun render(data: ChartState)
}
