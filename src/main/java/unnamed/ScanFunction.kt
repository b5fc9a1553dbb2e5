package unnamed

/**
 * Passes both arguments to the combiner in order and returns its result.
 */
class ScanFunction(private val combiner: ResultCombiner) : TwoArgFunction {
    override fun apply(a: Any, b: Any): Any = combiner.invoke(a, b)
}
