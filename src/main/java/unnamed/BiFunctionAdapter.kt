package unnamed

import io.reactivex.functions.BiFunction

/**
 * Wraps a Kotlin lambda as a BiFunction. Exceptions thrown by the lambda reach the caller.
 */
class BiFunctionAdapter(val function: (Any, Any) -> Any) : BiFunction<Any, Any, Any> {
    override fun apply(first: Any, second: Any): Any {
        return function.invoke(first, second)
    }
}
