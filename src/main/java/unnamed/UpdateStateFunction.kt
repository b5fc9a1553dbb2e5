package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.ThreadContextElement

object UpdateStateFunction : Lambda<t63>(2), (t63, CoroutineContext.Element) -> t63 {
    override fun invoke(stack: t63, element: CoroutineContext.Element): t63 = stack.apply {
        updateState(element)
    }

    private fun t63.updateState(element: CoroutineContext.Element) {
        if (element is ThreadContextElement<*>) {
            // Each element's previous value is stored in fold order. Elements that are not
            // ThreadContextElements store nothing.
            a((element as ThreadContextElement<Any?>).updateThreadContext(b()))
        }
    }

}
