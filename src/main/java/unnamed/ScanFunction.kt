/*
 * RxJava BiFunction that passes both arguments, in order, to the combiner.
 */
package unnamed

import io.reactivex.functions.BiFunction

class ScanFunction(private val combiner: BiInvocable<Any, Any, Any>) : BiFunction<Any, Any, Any> {
    override fun apply(a: Any, b: Any): Any = combiner.invoke(a, b)
}
