/*
 * Fixed-size array stack tied to a coroutine context; push stores at top and then advances it, and
 * reset rewinds top to 0.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

public class ObjectStack(
        val context: CoroutineContext,
        capacity: Int) {

    /**
     * Capacity never grows: a push at full capacity throws ArrayIndexOutOfBoundsException.
     */
    private var elements = arrayOfNulls<Any>(capacity)
    private var top = 0

    fun push(element: Any?) {
        elements[top++] = element
    }

    fun pop(): Any? {
        return elements[top++]
    }

    /**
     * Slots are not cleared, so earlier elements stay referenced until overwritten.
     */
    fun reset() {
        top = 0
    }
}
