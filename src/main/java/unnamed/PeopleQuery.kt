/*
 * Supplies the view's people-selection intent, whose PeopleEntities the presenter passes to
 * selectEntityAsync.
 */
package unnamed

import com.lannedor.mbank.databaseModel.PeopleEntities
import io.reactivex.Observable

object PeopleQuery : BasePresenter.EventSource<DestinationBasedView, PeopleEntities> {
    override fun bind(it: DestinationBasedView): Observable<PeopleEntities> {
        return it.peopleSelectedIntent()
    }
}
