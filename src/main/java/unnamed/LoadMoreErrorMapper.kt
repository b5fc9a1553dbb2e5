/*
 * Turns a later-page load failure into ListState.LoadMoreErrorState.
 */
package unnamed

import io.reactivex.functions.Function

object LoadMoreErrorMapper : Function<Throwable, ListState> {
    override fun apply(error: Throwable) =
        ListState.LoadMoreErrorState(error)
}
