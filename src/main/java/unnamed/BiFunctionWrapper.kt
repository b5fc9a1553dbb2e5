package unnamed

import io.reactivex.functions.BiFunction

/**
 * Adapts a two-argument lambda to BiFunction, returning its result unchanged.
 */
class BiFunctionWrapper(private val function: (Any, Any) -> Any) : BiFunction<Any, Any, Any> {

    override fun apply(t: Any, u: Any): Any {
        return function(t, u)
    }

}
