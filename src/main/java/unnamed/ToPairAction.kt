/*
 * Wraps an android.util.Pair of two strings, unchanged, in UiEvent.ShowBillCode.
 */
package unnamed

import io.reactivex.functions.Function
import android.util.Pair

object ToPairAction : Function<Pair<String, String>, UiEvent.ShowBillCode> {
    override fun apply(value: Pair<String, String>): UiEvent.ShowBillCode = UiEvent.ShowBillCode(value)
}
