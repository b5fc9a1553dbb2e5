package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.ThreadContextElement

object CountFunction : Lambda<Any?>(2), (Any?, CoroutineContext.Element) -> Any? {
    override fun invoke(countPlusOne: Any?, element: CoroutineContext.Element): Any? =
            countPlusOne.inc(element)

    // A zero count is replaced by the element itself; otherwise the count grows by one
    private fun Any?.inc(
        element: CoroutineContext.Element
    ): Any? = if (element is ThreadContextElement<*>) {
        // A non-Int accumulator is the single element found so far, so it counts as 1. The
        // sequence runs 0, element, 2, 3 and so on.
        val count = this as? Int ?: 1
        if (count == 0) element else count + 1
    } else
        this
}
