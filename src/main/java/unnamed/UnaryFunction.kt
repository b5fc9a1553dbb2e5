package unnamed

/**
 * One-argument function whose result type R is shared with kotlin.Function.
 */
interface UnaryFunction<P1, R> : Function<R> {
    fun invoke(p1: P1): R
}
