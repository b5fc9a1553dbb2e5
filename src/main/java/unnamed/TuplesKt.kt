/*
 * An infix builder, so a to b yields Pair2(a, b).
 */
package unnamed

infix fun <A, B> A.to(that: B): Pair2<A, B> = Pair2(this, that)
