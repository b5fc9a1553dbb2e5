/*
 * Wraps a two-argument Kotlin lambda as an RxJava BiFunction, passing both arguments straight
 * through.
 */
package unnamed

import io.reactivex.functions.BiFunction
import io.reactivex.annotations.NonNull

internal class Function2Adapter(
        private val function: (Any, Any) -> Any) : BiFunction<Any, Any, Any> {
    override fun apply(@NonNull t1: Any, @NonNull t2: Any): Any {
        return function.invoke(t1, t2)
    }
}
