package unnamed

/**
 * A function that exposes its [arity].
 */
interface FunctionWithArity<R> : rz2<R> {
    /**
     * Number of parameters the function takes.
     */
    val arity: Int
}
