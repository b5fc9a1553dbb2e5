package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Also a Runnable, so it can be handed to an executor directly.
 */
@PublishedApi
internal open class CancellableContinuationImpl<in T>(
        delegate: Continuation<T>,
        resumeMode: Int
) : DispatchedTask<T>(delegate, resumeMode), CancellableContinuation<T>, Runnable {
    /**
     * Read once from the delegate, so it is the context of the wrapped continuation.
     */
    override val context: CoroutineContext = delegate.context

    // Unwraps the value held by a boxed state, other states are returned as they are
    @Suppress("UNCHECKED_CAST")
    override fun <T> h(state: Any?): T = (if (state is BoxedState) state.value else state) as T
    public override fun l(): String =
            "CancellableContinuation(${j().toDebugString()})"
}
