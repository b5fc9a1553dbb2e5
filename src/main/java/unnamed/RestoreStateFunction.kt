/*
 * A fold step that calls restoreThreadContext on each ThreadContextElement of a context. It passes
 * that element the results of the accumulated object's b() and d(). Other elements are skipped,
 * and the same object is returned, so the fold threads one instance through every element.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.ThreadContextElement

object RestoreStateFunction : Lambda<t63>(2), (t63, CoroutineContext.Element) -> t63 {
    override fun invoke(stack: t63, element: CoroutineContext.Element): t63 =
            stack.apply {
                restoreState(element)
            }

    private fun t63.restoreState(element: CoroutineContext.Element) {
        if (element is ThreadContextElement<*>) {
            (element as ThreadContextElement<Any?>).restoreThreadContext(b(), d())
        }
    }
}
