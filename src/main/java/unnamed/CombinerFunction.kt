package unnamed

/**
 * Adapts the combiner to TwoArgFunction, passing both arguments through in order.
 */
class CombinerFunction(private val combiner: ResultCombiner) : TwoArgFunction {
    override fun apply(a: Any, b: Any): Any = combiner.invoke(a, b)
}
