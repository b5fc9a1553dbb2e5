/*
 * Search filter built through a fluent Builder. Each setter stores its value and returns the same
 * builder, and build copies the three values into the filter once. Any value left unset stays
 * null.
 */
package unnamed

import com.lannedor.mbank.transaction.history.chips.SearchSelection

class SearchFilter(builder: Builder) {
    val items: java.util.ArrayList<SearchItem>?
    val selections: List<SearchSelection>?
    val query: String?

    init {
        items = builder.items
        query = builder.query
        selections = builder.selections
    }

    class Builder {
        var selections: List<SearchSelection>? = null
        var items: java.util.ArrayList<SearchItem>? = null
        var query: String? = null
        fun setSelections(selections: List<SearchSelection>?): Builder {
            this.selections = selections
            return this
        }

        fun setItems(items: java.util.ArrayList<SearchItem>?): Builder {
            this.items = items
            return this
        }

        fun setQuery(query: String?): Builder {
            this.query = query
            return this
        }

        /**
         * Changing the builder afterwards does not affect a filter already built, though both
         * still refer to the same list objects.
         */
        fun build(): SearchFilter {
            return SearchFilter(this)
        }
    }
}
