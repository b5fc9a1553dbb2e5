package unnamed

/**
 * Adapts a two-argument lambda to aq2, returning its result unchanged.
 */
class BiFunctionWrapper(private val function: (Any, Any) -> Any) : aq2 {

    override fun apply(t: Any, u: Any): Any {
        return function(t, u)
    }

}
