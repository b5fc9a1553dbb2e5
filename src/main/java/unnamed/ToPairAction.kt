package unnamed

import android.util.Pair

/**
 * Passes the string pair on; the reducer stores it as billCode.
 */
object ToPairAction : lq2<Pair<String, String>, UiEvent.ShowBillCode> {
    override fun apply(value: Pair<String, String>): UiEvent.ShowBillCode = UiEvent.ShowBillCode(value)
}
