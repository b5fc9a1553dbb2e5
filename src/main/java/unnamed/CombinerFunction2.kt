package unnamed

import io.reactivex.functions.BiFunction

/**
 * Adapts a two-argument [BiInvocable] to [BiFunction] by delegating [apply] to it.
 */
class CombinerFunction2(
    @JvmField val combiner: BiInvocable<Any?, Any?, Any>
) : BiFunction<Any, Any, Any> {
    /**
     * Returns whatever the combiner returns, with no casting.
     */
    override fun apply(o: Any, u: Any) : Any {
        return combiner.invoke(o, u)
    }
}
