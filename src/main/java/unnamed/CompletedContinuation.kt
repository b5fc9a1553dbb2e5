/*
 * Marker continuation for finished work: reading its context or resuming it throws
 * IllegalStateException, and only toString is usable.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

@PublishedApi
internal object CompletedContinuation: Continuation<Any?> {
    override val context: CoroutineContext
        get() = error("This continuation is already complete")

    override fun resumeWith(result: Result<Any?>) {
        error("This continuation is already complete")
    }

    override fun toString(): String = "This continuation is already complete"
}
