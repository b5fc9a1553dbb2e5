/*
 * Adapts a BiInvocable to an RxJava BiFunction, casting whatever invoke returns to V.
 */
package unnamed

import io.reactivex.functions.BiFunction

class BiFunctionAdapter2<T : Any, U : Any, V : Any>(private val combiner: BiInvocable<T, U, *>) : BiFunction<T, U, V> {
    override fun apply(t: T, u: U): V {
        return combiner.invoke(t, u) as V
    }
}
