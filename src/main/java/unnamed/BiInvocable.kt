package unnamed

/**
 * A two-argument function type that extends Function, so it is a Kotlin function value.
 */
interface BiInvocable<P1, P2, out R> : Function<R>
{
    /**
     * Invokes the function with the specified arguments.
     */
    operator fun invoke(p1: P1, p2: P2): R
}
