/*
 * Replaces any Throwable with UiEvent.Reset; the error itself is dropped.
 */
package unnamed

import io.reactivex.functions.Function

object ToErrorAction : Function<Throwable, UiEvent> {
    override fun apply(value: Throwable): UiEvent = UiEvent.Reset()
}
