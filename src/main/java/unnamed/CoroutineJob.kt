/*
 * Declares a coroutine context element that reports whether it is active and exposes a
 * cancellation exception. Its companion Key lets code look it up in a CoroutineContext.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.InternalCoroutinesApi

public interface CoroutineJob : CoroutineContext.Element {

    public val isActive: Boolean

    @InternalCoroutinesApi
    public val cancellationException: CancellationException

    companion object Key : CoroutineContext.Key<CoroutineJob> {
        init {
            // Make sure CoroutineExceptionHandler is initialized
            CoroutineExceptionHandler.Key
        }
    }
}
