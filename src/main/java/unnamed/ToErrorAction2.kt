/*
 * Same mapping as ToErrorAction: every Throwable becomes UiEvent.Reset.
 */
package unnamed

import io.reactivex.functions.Function

object ToErrorAction2 : Function<Throwable, UiEvent> {
    override fun apply(value: Throwable): UiEvent = UiEvent.Reset()
}
