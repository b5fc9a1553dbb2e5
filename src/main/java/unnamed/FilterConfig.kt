/*
 * Immutable filter settings, built either directly or through the nested fluent builder. The
 * builder's defaults (enabled, not expanded, no items) match the constructor's defaults. Each
 * builder method sets one field and returns the builder so calls can be chained. build copies the
 * current values through the private constructor, so reassigning builder fields afterwards does
 * not change configs already built.
 */
package unnamed

class FilterConfig(val isEnabled: Boolean = true, val isExpanded: Boolean = false, val items: List<TopChargeItem>? = null) {

    private constructor(builder: FilterConfigBuilder) : this(builder.enabled, builder.expanded, builder.items)

    class FilterConfigBuilder {
        var expanded: Boolean = false
            private set
        var items: List<TopChargeItem>? = null
            private set
        var enabled: Boolean = true
            private set

        fun build(): FilterConfig {
            return FilterConfig(this)
        }

        fun expanded(expanded: Boolean): FilterConfigBuilder {
            this.expanded = expanded
            return this
        }

        fun enabled(enabled: Boolean): FilterConfigBuilder {
            this.enabled = enabled
            return this
        }

        fun items(items: List<TopChargeItem>?): FilterConfigBuilder {
            this.items = items
            return this
        }
    }
}
