/*
 * Turns a first-page load failure into ListState.ErrorState.
 */
package unnamed

import io.reactivex.functions.Function

object LoadErrorMapper : Function<Throwable, ListState> {
    override fun apply(error: Throwable) =
        ListState.ErrorState(error)
}
