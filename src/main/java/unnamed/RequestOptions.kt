/*
 * Holds immutable retry and cache flags built through a fluent Builder. Both flags default to
 * false.
 */
package unnamed

class RequestOptions(builder: Builder) {

    /**
     * Values are copied from the builder once, so changing the builder later does not change
     * options already built.
     */
    val retryEnabled: Boolean = builder.retryEnabled
    val cacheEnabled: Boolean = builder.cacheEnabled

    class Builder {

        @JvmField
        var retryEnabled = false

        @JvmField
        var cacheEnabled = false

        fun setRetryEnabled(retryEnabled: Boolean): Builder = this.apply {
            this.retryEnabled = retryEnabled
        }

        fun setCacheEnabled(cacheEnabled: Boolean): Builder = this.apply {
            this.cacheEnabled = cacheEnabled
        }

        @JvmName("build")
        fun build(): RequestOptions = RequestOptions(this)
    }
}
