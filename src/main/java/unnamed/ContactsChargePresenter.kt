package unnamed

import com.hannesdorfmann.mosby3.mvi.MviBasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Keeps the top-charge contacts strip: the list comes from TopChargeContacts, starting with the
 * numbers charged most often, and every intent changes it there. The selection intents change the
 * rows in place, so the list last shown is shown again.
 */
class ContactsChargePresenter(private val topChargeContacts: TopChargeContacts) :
    MviBasePresenter<TopChargeContactsMvpView, FilterConfig>() {

    private var current: List<TopChargeItem> = ArrayList()

    override fun bindIntents() {
        val lists: Observable<List<TopChargeItem>> = Observable.merge(
            listOf(
                Observable.fromCallable<List<TopChargeItem>> { topChargeContacts.reloadContacts() },
                intent { it.addContactIdIntent() }.flatMap { topChargeContacts.selectContactObservable(it) },
                intent { it.setContactIdIntent() }.flatMap { topChargeContacts.replaceAllWith(it) },
                intent { it.setSelfContactIntent() }.flatMap { topChargeContacts.resetTopCharge() },
                intent { it.deleteIntent() }.flatMap { topChargeContacts.loadTopCharge(it) },
                intent { it.contactSelectionIntent() }.flatMap { position -> topChargeContacts.selectOnly(position).map { current } },
                intent { it.deselectAllIntent() }.flatMap { topChargeContacts.deselectAllAsync().map { current } }
            )
        ).subscribeOn(Schedulers.io())
            .doOnNext { current = it }
            .observeOn(AndroidSchedulers.mainThread())
        subscribeViewState(lists.map { FilterConfig(items = it) }) { view, state -> view.render(state) }
    }
}
