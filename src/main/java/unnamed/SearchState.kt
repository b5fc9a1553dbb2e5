package unnamed

/**
 * Holds search results plus the name and number searched. items starts empty rather than null.
 */
class SearchState {
    var items: ArrayList<PeopleItem>
    var name: String? = null
    var number: String? = null

    // intentionally does nothing
    fun setSelected(selected: Boolean) {}

    init {
        items = ArrayList<PeopleItem>()
    }
}
