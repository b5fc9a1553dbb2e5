package unnamed

import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Every input reaches the presenter as a stream; only the filter is pushed into the view.
 */
interface ContactFilterView : MvpView {
    fun setFilter(filterConfig: FilterConfig)
    fun observeContacts(): ObservableStream<DeviceContact>
    fun observeQuery(): ObservableStream<String>
    fun observeCount(): ObservableStream<Int>
    fun observeSelectedContact(): ObservableStream<DeviceContact>
    fun observeEnabled(): ObservableStream<Boolean>
    fun observeMessage(): ObservableStream<String>
}
