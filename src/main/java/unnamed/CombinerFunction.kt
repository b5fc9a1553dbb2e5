package unnamed

import io.reactivex.functions.BiFunction

/**
 * Adapts the combiner to BiFunction, passing both arguments through in order.
 */
class CombinerFunction(private val combiner: BiInvocable<Any, Any, Any>) : BiFunction<Any, Any, Any> {
    override fun apply(a: Any, b: Any): Any = combiner.invoke(a, b)
}
