/*
 * Turns four view event streams into one search state for the view. Contact loads, clipboard text,
 * contact-id triples and single phones each become a ContactSelection. These are merged, moved to
 * the main thread and folded by reduceState, starting from an empty ContactSearchResult, so
 * reduceState always runs on the main thread. Repeated equal states are dropped before
 * setSearchFilter receives them.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Function
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class ChargeInternetPresenter constructor(private val feedLoader: ContactRepository) :
    BasePresenter<HistoryViewContract, ContactSearchResult>() {

    object PhoneListSource : BasePresenter.EventSource<HistoryViewContract, Phone> {
        override fun bind(it: HistoryViewContract): Observable<Phone> {
            return it.state()
        }
    }

    object PhoneToPartialChange : Function<Phone, ContactSelection> {
        override fun apply(phone: Phone): ContactSelection {
            return ContactSelection.PhoneSelection(phone)
        }
    }

    /**
     * Handles a failed phone stream. The resulting EmptySelection matches no case in reduceState,
     * so the state stays as it was, and the phone stream ends after this item.
     */
    object ErrorToPartialChange : Function<Throwable, ContactSelection> {
        override fun apply(it: Throwable): ContactSelection {
            return ContactSelection.EmptySelection()
        }
    }

    object ClipboardSource : BasePresenter.EventSource<HistoryViewContract, String> {
        override fun bind(it: HistoryViewContract): Observable<String> {
            return it.title()
        }
    }

    object ClipboardToPartialChange :
        Function<String, ContactSelection.NumberSelection> {
        override fun apply(it: String): ContactSelection.NumberSelection {
            return ContactSelection.NumberSelection(it)
        }
    }

    object ContactIdSource : BasePresenter.EventSource<HistoryViewContract, Triple<Long, String?, Int>> {
        override fun bind(it: HistoryViewContract): Observable<Triple<Long, String?, Int>> {
            return it.results()
        }
    }

    /**
     * The Long of the pair becomes the selection's timestamp, which reduceState stores as the
     * state id.
     */
    object ContactIdToPartialChange :
        Function<Pair<List<Phone>, Long>, ContactSelection.PhoneListSelection> {
        override fun apply(pair: Pair<List<Phone>, Long>): ContactSelection.PhoneListSelection {
            val list = pair.first
            val longValue = pair.second
            return ContactSelection.PhoneListSelection(list, longValue)
        }
    }

    /**
     * Every value from isLoading, true or false, starts a fresh contact load.
     */
    object ChargeOnlineSource : BasePresenter.EventSource<HistoryViewContract, Boolean> {
        override fun bind(it: HistoryViewContract): Observable<Boolean> {
            return it.isLoading()
        }
    }

    object ContactsToPartialChange :
        Function<ArrayList<ContactEntity>, ContactSelection.DeviceContacts> {
        override fun apply(it: ArrayList<ContactEntity>): ContactSelection.DeviceContacts {
            return ContactSelection.DeviceContacts(it)
        }
    }

    override fun bindIntents() {
        val partialStateChanges = Observable.merge(
            intent(ChargeOnlineSource)
                .flatMap {
                    // flatMap keeps earlier loads running, so overlapping loads can each deliver a
                    // contacts list, and the last one to arrive wins.
                    feedLoader
                        .loadContacts()
                        .map(ContactsToPartialChange)
                        .subscribeOn(Schedulers.computation())
                },
            intent(ClipboardSource).map(ClipboardToPartialChange),
            intent(ContactIdSource)
                .flatMap<ContactSelection>(
                    { contactIdPhoneNumber ->
                        feedLoader
                            .loadSimTypes(
                                contactIdPhoneNumber.first,
                                contactIdPhoneNumber.second,
                                contactIdPhoneNumber.third
                            )
                            .map(ContactIdToPartialChange)
                    }
                ),
            intent(PhoneListSource)
                .map(PhoneToPartialChange)
                .onErrorReturn(ErrorToPartialChange)
        )
            .observeOn(AndroidSchedulers.mainThread())
        val state = partialStateChanges.scan(ContactSearchResult.Builder().build(), ::reduceState).distinctUntilChanged()
        subscribeViewState(state, HistoryViewContract::setSearchFilter)
    }

    // Replaces the entry with the same number, taking over its selection value.
    fun replacePhone(list: MutableList<Phone>?, phone: Phone): MutableList<Phone>? {
        // A null list gives a null index, and a missing number gives -1. Either way the list comes
        // back untouched; for example, no entry with the phone's number leaves the details as
        // before.
        val index = list?.indexOfFirst { it.number == phone.number }
        if (index != null && index >= 0) {
            // The incoming phone is changed in place: it takes the old entry's selection flag and
            // is marked as coming from the phone book.
            phone.isSelected = list!![index].isSelected
            phone.fromPhoneBook = true
            // Removing and then inserting at the same index keeps the entry's position in the
            // list.
            list.removeAt(index)
            list.add(index, phone)
        }
        return list
    }

    /**
     * Starts from a copy of all four fields of the previous state and overrides only those the
     * change carries. For example, NumberSelection of "555" gives number "555" and id -1, with
     * contacts and details kept.
     */
    fun reduceState(state: ContactSearchResult, changes: ContactSelection): ContactSearchResult {
        val builder = ContactSearchResult.Builder()
        builder.setId(state.id)
        builder.setNumber(state.number)
        builder.setContacts(state.contacts)
        builder.setDetails(state.details)
        when (changes) {
            is ContactSelection.DeviceContacts -> {
                builder.setContacts(changes.deviceContacts)
                builder.setId(-1L)
                return builder.build()
            }
            is ContactSelection.NumberSelection -> {
                builder.setNumber(changes.number)
                builder.setId(-1)
                return builder.build()
            }
            is ContactSelection.PhoneListSelection -> {
                builder.setDetails(changes.phoneEntityList)
                // The list's timestamp doubles as the id, while device contacts and typed numbers
                // reset it to -1.
                builder.setId(changes.timestamp)
                return builder.build()
            }
            is ContactSelection.PhoneSelection -> {
                // Copying the details first keeps the previous state's list from being edited; the
                // id is left as it was.
                val details = state.details?.toMutableList()
                val list = replacePhone(details, changes.phone)
                builder.setDetails(list)
                return builder.build()
            }
            else -> {
                // Returning the same instance lets distinctUntilChanged drop it.
                return state
            }
        }
    }
}
