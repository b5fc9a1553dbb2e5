package unnamed

import android.util.Pair
import io.reactivex.Observable

/**
 * Binds com.lannedor.mbank.fragment.CalenderFragment (a CalenderView) to its states: each month
 * that the page names is read from the event store and drawn as the page's list.
 */
class CalenderViewBinder(private val view: CalenderView) {

    fun states(months: Observable<Pair<Int, Int>>): Observable<CalenderState> =
        months.switchMap { EventRepository().getEventsOfMonth(it.first, it.second) }
            .map { CalenderState(events = it) }

    fun render(state: CalenderState) = view.render(state)
}
