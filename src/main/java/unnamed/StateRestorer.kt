package unnamed

import kotlin.coroutines.CoroutineContext

/**
 * Context element with custom state save/restore logic.
 */
public interface StateRestorer<S> : CoroutineContext.Element {
    /**
     * Returns state of type S, the same type restoreState accepts.
     */
    public fun saveState(context: CoroutineContext): S
    public fun restoreState(context: CoroutineContext, state: S)
}
