/*
 * A fold step that keeps the first ThreadContextElement it meets. Once the result is non-null it
 * is passed through unchanged, so folding a context yields its first such element or null.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.ThreadContextElement

object FindElementFunction : Lambda<ThreadContextElement<*>?>(2),
    (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? {
    override fun invoke(result: ThreadContextElement<*>?, element: CoroutineContext.Element): ThreadContextElement<*>? = result
            ?: if (element is ThreadContextElement<*>) element else null
}
