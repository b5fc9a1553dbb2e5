package unnamed

import android.util.Pair
import com.lannedor.mbank.databaseModel.Event
import com.lannedor.mbank.network.BaseModel.BaseRequest
import io.reactivex.Observable

/**
 * The calendar page: the month shown, the day picked and the actions on events come in as
 * streams; each CalenderState says which events to show and which rows changed.
 */
interface CalenderView : MviView {
    fun setupRecyclerView()
    fun setupAdapter()
    fun render(state: CalenderState)

    fun monthChangedIntent(): Observable<Pair<Int, Int>>
    fun loadNextMonthIntent(): Observable<Boolean>
    fun loadPreviousMonthIntent(): Observable<Boolean>
    fun daySelectIntent(): Observable<PersianDate>
    fun eventStateChangeIntent(): Observable<Event>
    fun eventRemoveIntent(): Observable<Event>
    fun absoluteEventRemoveIntent(): Observable<Event>
    fun notExecuteEventRemoveIntent(): Observable<Event>
    fun autoTransferCancelIntent(): Observable<Pair<BaseRequest.Builder, Event>>
    fun autoAchTransferCancelIntent(): Observable<Pair<BaseRequest.Builder, Event>>
    fun eventSaveIntent(): Observable<Boolean>
    fun backPressIntent(): Observable<Boolean>
}
