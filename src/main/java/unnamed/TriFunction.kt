/*
 * Functional interface invoked with three arguments, returning a result.
 */
package unnamed

 fun interface TriFunction<P1, P2, P3, R> : Invocable<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
