/*
 * Adapts a BiInvocable to RxJava's BiFunction by forwarding both arguments unchanged.
 */
package unnamed

import io.reactivex.functions.BiFunction

class BiFunctionCombiner(val combiner: BiInvocable<Any, Any, Any>) : BiFunction<Any, Any, Any> {


    override fun apply(o: Any, o2: Any): Any {
        return combiner(o, o2)
    }
}
