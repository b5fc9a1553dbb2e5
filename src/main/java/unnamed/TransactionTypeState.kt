package unnamed

/**
 * The transaction type selections of the history search, by type id, shared by its filter views.
 * Null until a type filter is shown.
 */
object TransactionTypeState {
    @JvmStatic
    var typeMap: LinkedHashMap<Int, Boolean>? = null
}
