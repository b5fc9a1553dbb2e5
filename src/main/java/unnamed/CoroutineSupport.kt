/*
 * Exposes the coroutine suspension marker through a static getter so Java code can compare against
 * it.
 */
package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

open class CoroutineSupport : q13() {
    companion object {
        @JvmStatic
        val coroutineSuspended: Any
            get() = COROUTINE_SUSPENDED
    }
}
