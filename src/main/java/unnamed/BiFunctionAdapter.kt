/*
 * Wraps a Kotlin two-argument lambda as an RxJava BiFunction and passes both arguments straight to
 * it.
 */
package unnamed

import io.reactivex.functions.BiFunction

class BiFunctionAdapter<T1 : Any, T2 : Any, R : Any>(val function: (T1, T2) -> R) : BiFunction<T1, T2, R> {
    override fun apply(first: T1, second: T2): R {
        return function.invoke(first, second)
    }
}
