/*
 * MVP view contract: setFilter pushes a FilterConfig in, and each observe method exposes one
 * stream of view data or events.
 */
package unnamed

import io.reactivex.Observable
import com.hannesdorfmann.mosby3.mvp.MvpView

interface ContactFilterView : MvpView {
    fun setFilter(filterConfig: FilterConfig)
    fun observeContacts(): Observable<DeviceContact>
    fun observeQuery(): Observable<String>
    fun observeCount(): Observable<Int>
    fun observeSelectedContact(): Observable<DeviceContact>
    fun observeEnabled(): Observable<Boolean>
    fun observeMessage(): Observable<String>
}
