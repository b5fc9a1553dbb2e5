/*
 * Settings object filled from a mutable Builder. build() passes the builder to the constructor,
 * and init copies all four fields once, so changing the builder afterwards doesn't affect an
 * already built RequestConfig.
 */
package unnamed

class RequestConfig(builder: Builder) {
    val primary: SearchState?
    val secondary: AccountSearchParams?
    val strict: Boolean
    val enabled: Boolean

    class Builder {
        var primary: SearchState? = null
        var secondary: AccountSearchParams? = null
        var strict: Boolean = false
        /**
         * enabled defaults to true, while strict defaults to false.
         */
        var enabled: Boolean = true

        fun build(): RequestConfig = RequestConfig(this)
    }

    init {
        primary = builder.primary
        enabled = builder.enabled
        secondary = builder.secondary
        strict = builder.strict
    }
}
