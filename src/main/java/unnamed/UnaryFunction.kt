package unnamed

/**
 * One-argument function whose result type R is shared with FunctionBase.
 */
interface UnaryFunction<P1, R> : FunctionBase<R> {
    fun invoke(p1: P1): R
}
