package unnamed

/**
 * Holds search results plus the name and number searched (the query as typed and its digits cleared), and
 * whether the results leave some people out. items starts empty rather than null.
 */
class SearchState {
    var items: ArrayList<PeopleItem>
    var name: String? = null
    var number: String? = null
    var isEnable: Boolean = false

    // intentionally does nothing
    fun setSelected(selected: Boolean) {}

    init {
        items = ArrayList<PeopleItem>()
    }
}
