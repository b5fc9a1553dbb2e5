/*
 * MVP view contract: the view emits title, phone state, loading flag and triple result streams,
 * and receives a ContactSearchResult to show.
 */
package unnamed

import com.hannesdorfmann.mosby3.mvp.MvpView
import io.reactivex.Observable

interface HistoryViewContract : MvpView {

    fun title(): Observable<String>
    fun state(): Observable<Phone>
    fun isLoading(): Observable<Boolean>
    fun setSearchFilter(contactSearchResult: ContactSearchResult)
    fun results(): Observable<Triple<Long, String?, Int>>
}
