/*
 * A search outcome with three cases: items only, items with selection chips, or nothing found.
 */
package unnamed

import com.lannedor.mbank.transaction.history.chips.SearchSelection

sealed interface SearchResult {
    class Items(
        val items: ArrayList<SearchItem>
    ) : SearchResult

    class ItemsAndChips(
        val items: ArrayList<SearchItem>,
        val chips: ArrayList<SearchSelection>
    ) : SearchResult

    class Empty : SearchResult
}
