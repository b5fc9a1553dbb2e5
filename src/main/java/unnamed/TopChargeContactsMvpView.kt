package unnamed

import com.hannesdorfmann.mosby3.mvp.MvpView
import io.reactivex.Observable

/**
 * The top-charge contacts strip: what the user does to it comes in as intents; the list comes
 * back through render.
 */
interface TopChargeContactsMvpView : MvpView {
    /** A device contact to add to the strip and select. */
    fun addContactIdIntent(): Observable<DeviceContact>

    /** A device contact that replaces the whole strip. */
    fun setContactIdIntent(): Observable<DeviceContact>

    /** Resets the strip to the own number, selected. */
    fun setSelfContactIntent(): Observable<String>

    /** A number whose charges are hidden from the strip. */
    fun deleteIntent(): Observable<String>

    /** The position of the row to select. */
    fun contactSelectionIntent(): Observable<Int>

    fun deselectAllIntent(): Observable<Boolean>

    fun render(state: FilterConfig)
}
