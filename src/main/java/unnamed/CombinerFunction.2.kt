package unnamed

/**
 * Adapts a BiInvocable to BiMapper, and apply just calls combiner.
 */
class CombinerFunction(val combiner: BiInvocable<Any, Any, Any>) : BiMapper<Any, Any, Any> {
    override fun apply(t: Any, u: Any): Any {
        return combiner(t, u)
    }
}
